// Stand-in for the native MTEE render engine's Face3DReconstructorData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEEFace3DReconstructorData extends MTEENativeData {

    public void setFaceCount(int count) {
        put("FaceCount", count);
    }

    public void setPerspectCameraParam(int faceIndex, float[] param) {
        putIndexed("PerspectCameraParam", faceIndex, param);
    }

    public void setPerspectMVP(int faceIndex, float[] mvp) {
        putIndexed("PerspectMVP", faceIndex, mvp);
    }

    public void setCameraParam(int faceIndex, float[] param) {
        putIndexed("CameraParam", faceIndex, param);
    }

    public void setFaceID(int faceIndex, int faceId) {
        putIndexed("FaceID", faceIndex, faceId);
    }

    public void setMatToNDC(int faceIndex, float[] matrix) {
        putIndexed("MatToNDC", faceIndex, matrix);
    }

    public void setMeanFace(int faceIndex, float[] vertices) {
        putIndexed("MeanFace", faceIndex, vertices);
    }

    public void setMeshTriangleNum(int faceIndex, int count) {
        putIndexed("MeshTriangleNum", faceIndex, count);
    }

    public void setMeshTriangleNumWithoutLips(int faceIndex, int count) {
        putIndexed("MeshTriangleNumWithoutLips", faceIndex, count);
    }

    public void setMeshVertexNum(int faceIndex, int count) {
        putIndexed("MeshVertexNum", faceIndex, count);
    }

    public void setNeuFace(int faceIndex, float[] vertices) {
        putIndexed("NeuFace", faceIndex, vertices);
    }

    public void setReconstructVertexs(int faceIndex, float[] vertices) {
        putIndexed("ReconstructVertexs", faceIndex, vertices);
    }

    public void setTextureCoordinatesV1(int faceIndex, float[] coordinates) {
        putIndexed("TextureCoordinatesV1", faceIndex, coordinates);
    }

    public void setTextureCoordinatesV2(int faceIndex, float[] coordinates) {
        putIndexed("TextureCoordinatesV2", faceIndex, coordinates);
    }

    public void setTriangleIndex(int faceIndex, int[] indices) {
        putIndexed("TriangleIndex", faceIndex, indices);
    }

    public void setVertexNormals(int faceIndex, float[] normals) {
        putIndexed("VertexNormals", faceIndex, normals);
    }
}
