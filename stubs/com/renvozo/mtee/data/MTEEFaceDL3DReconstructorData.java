// Stand-in for the native MTEE render engine's FaceDL3DReconstructorData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEEFaceDL3DReconstructorData extends MTEENativeData {

    public void setFaceCount(int a0) {
        put("FaceCount", a0);
    }

    public void setHasFaceDL3DReconstructorData(int a0, boolean a1) {
        putIndexed("HasFaceDL3DReconstructorData", a0, a1);
    }

    public void setExpressionWithCopy(int a0, float[] a1, float[] a2, float[] a3, float[] a4) {
        putIndexed("ExpressionWithCopy", a0, a1, a2, a3, a4);
    }

    public void setFaceID(int a0, int a1) {
        putIndexed("FaceID", a0, a1);
    }

    public void setMatrixDataWithCopy(int a0, float[] a1, float[] a2, float[] a3, float[] a4, float[] a5) {
        putIndexed("MatrixDataWithCopy", a0, a1, a2, a3, a4, a5);
    }

    public void setMeshDataWithCopy(int a0, int a1, float[] a2, float[] a3, int a4, int[] a5) {
        putIndexed("MeshDataWithCopy", a0, a1, a2, a3, a4, a5);
    }
}
