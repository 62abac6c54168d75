// Stand-in for the native MTEE render engine's Face2DReconstructorData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEEFace2DReconstructorData extends MTEENativeData {

    public void setFace2DReconstructorType(int a0) {
        put("Face2DReconstructorType", a0);
    }

    public void setFaceCount(int a0) {
        put("FaceCount", a0);
    }

    public void setFaceID(int a0, int a1) {
        putIndexed("FaceID", a0, a1);
    }

    public void setReconstructStandTextureCoordinates(int a0, float[] a1) {
        putIndexed("ReconstructStandTextureCoordinates", a0, a1);
    }

    public void setReconstructTextureCoordinates(int a0, float[] a1) {
        putIndexed("ReconstructTextureCoordinates", a0, a1);
    }

    public void setReconstructTriangleIndex(int a0, int[] a1) {
        putIndexed("ReconstructTriangleIndex", a0, a1);
    }

    public void setReconstructVertexs(int a0, float[] a1) {
        putIndexed("ReconstructVertexs", a0, a1);
    }

    public void setTriangleNum(int a0, int a1) {
        putIndexed("TriangleNum", a0, a1);
    }

    public void setVertexNum(int a0, int a1) {
        putIndexed("VertexNum", a0, a1);
    }
}
