// Stand-in for the native AI detection engine's MTFace3DMesh (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.attribute;

public class MTFace3DMesh {
    public int nVertex;
    public int nTriangle;
    public int nTriangleNoLips;
    public float[] vecReconstructVertexs;
    public float[] vecTextureCoordinates;
    public float[] vecTextureCoordinatesV1;
    public int[] vecTriangleIndex;
    public float[] vecVertexNormals;
}
