// Stand-in for the native MTEE render engine's Face2DReconstructorData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEEFace2DReconstructorData extends MTEENativeData {

    public void setFace2DReconstructorType(int type) {
        put("Face2DReconstructorType", type);
    }

    public void setFaceCount(int count) {
        put("FaceCount", count);
    }

    public void setFaceID(int faceIndex, int faceId) {
        putIndexed("FaceID", faceIndex, faceId);
    }

    public void setReconstructStandTextureCoordinates(int faceIndex, float[] coordinates) {
        putIndexed("ReconstructStandTextureCoordinates", faceIndex, coordinates);
    }

    public void setReconstructTextureCoordinates(int faceIndex, float[] coordinates) {
        putIndexed("ReconstructTextureCoordinates", faceIndex, coordinates);
    }

    public void setReconstructTriangleIndex(int faceIndex, int[] indices) {
        putIndexed("ReconstructTriangleIndex", faceIndex, indices);
    }

    public void setReconstructVertexs(int faceIndex, float[] vertices) {
        putIndexed("ReconstructVertexs", faceIndex, vertices);
    }

    public void setTriangleNum(int faceIndex, int count) {
        putIndexed("TriangleNum", faceIndex, count);
    }

    public void setVertexNum(int faceIndex, int count) {
        putIndexed("VertexNum", faceIndex, count);
    }
}
