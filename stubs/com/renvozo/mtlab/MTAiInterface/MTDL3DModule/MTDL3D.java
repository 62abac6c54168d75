// Stand-in for the native AI detection engine's MTDL3D (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTDL3DModule;

public class MTDL3D {
    public int nFaceID;
    public Mesh dl3dMeshResult = new Mesh();
    public Net dl3dNetResult = new Net();

    public static class Mesh {
        public int nVertex;
        public int nTriangle;
        public float[] pVertices;
        public float[] pVerticesTexture;
        public int[] pTriangles;
    }

    public static class Net {
        public float[] fEuler;
        public float[] fGLMVP;
        public float[] fRotation;
        public float[] fTranslation;
        public float[] fProjection;
        public float[] fIndentity;
        public float[] fExpression;
        public float[] fExpressionFlag;
        public float[] fExpressionBlendshape;
    }
}
