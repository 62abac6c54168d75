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
}
