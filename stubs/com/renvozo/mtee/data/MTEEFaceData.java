// Stand-in for the native MTEE render engine's FaceData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEEFaceData extends MTEENativeData {

    public void setFaceCount(int a0) {
        put("FaceCount", a0);
    }

    public void setFaceEmotionFactor(int a0, float[] a1) {
        putIndexed("FaceEmotionFactor", a0, a1);
    }

    public void setFacialLandmark2D(int a0, float[] a1) {
        putIndexed("FacialLandmark2D", a0, a1);
    }

    public void setGender(int a0, int a1) {
        putIndexed("Gender", a0, a1);
    }

    public void setHeadPoints(int a0, float[] a1) {
        putIndexed("HeadPoints", a0, a1);
    }

    public void setLeftEarLandmark2D(int a0, float[] a1) {
        putIndexed("LeftEarLandmark2D", a0, a1);
    }

    public void setNeckPoints(int a0, float[] a1) {
        putIndexed("NeckPoints", a0, a1);
    }

    public void setPointCount2D(int a0, int a1) {
        putIndexed("PointCount2D", a0, a1);
    }

    public void setRightEarLandmark2D(int a0, float[] a1) {
        putIndexed("RightEarLandmark2D", a0, a1);
    }
}
