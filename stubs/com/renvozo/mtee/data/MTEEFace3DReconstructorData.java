// Stand-in for the native MTEE render engine's Face3DReconstructorData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEEFace3DReconstructorData extends MTEENativeData {

    public void setFaceCount(int a0) {
        put("FaceCount", a0);
    }

    public void setPerspectCameraParam(int a0, float[] a1) {
        putIndexed("PerspectCameraParam", a0, a1);
    }

    public void setPerspectMVP(int a0, float[] a1) {
        putIndexed("PerspectMVP", a0, a1);
    }

    public void setCameraParam(int a0, float[] a1) {
        putIndexed("CameraParam", a0, a1);
    }

    public void setFaceID(int a0, int a1) {
        putIndexed("FaceID", a0, a1);
    }

    public void setMatToNDC(int a0, float[] a1) {
        putIndexed("MatToNDC", a0, a1);
    }

    public void setMeanFace(int a0, float[] a1) {
        putIndexed("MeanFace", a0, a1);
    }

    public void setMeshTriangleNum(int a0, int a1) {
        putIndexed("MeshTriangleNum", a0, a1);
    }

    public void setMeshTriangleNumWithoutLips(int a0, int a1) {
        putIndexed("MeshTriangleNumWithoutLips", a0, a1);
    }

    public void setMeshVertexNum(int a0, int a1) {
        putIndexed("MeshVertexNum", a0, a1);
    }

    public void setNeuFace(int a0, float[] a1) {
        putIndexed("NeuFace", a0, a1);
    }

    public void setReconstructVertexs(int a0, float[] a1) {
        putIndexed("ReconstructVertexs", a0, a1);
    }

    public void setTextureCoordinatesV1(int a0, float[] a1) {
        putIndexed("TextureCoordinatesV1", a0, a1);
    }

    public void setTextureCoordinatesV2(int a0, float[] a1) {
        putIndexed("TextureCoordinatesV2", a0, a1);
    }

    public void setTriangleIndex(int a0, int[] a1) {
        putIndexed("TriangleIndex", a0, a1);
    }

    public void setVertexNormals(int a0, float[] a1) {
        putIndexed("VertexNormals", a0, a1);
    }
}
