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
}
