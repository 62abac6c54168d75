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
}
