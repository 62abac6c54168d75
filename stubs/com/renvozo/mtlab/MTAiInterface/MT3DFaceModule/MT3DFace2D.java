// Stand-in for the native AI detection engine's MT3DFace2D (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule;

public class MT3DFace2D {
    public int faceID;
    public Mesh2D face2DMesh = new Mesh2D();
    public float[] standVertsData;

    public static class Mesh2D {
        public int nVertex;
        public int nTriangle;
        public float[] vertexsData;
        public float[] textureCoordinatesData;
        public int[] triangleIndexData;
    }
}
