// Stand-in for the native MTEE render engine's ShoulderData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEEShoulderData extends MTEENativeData {

    public void setLandmark2D(int a0, float[] a1) {
        putIndexed("Landmark2D", a0, a1);
    }

    public void setShoulderCount(int a0) {
        put("ShoulderCount", a0);
    }

    public void setShoulderID(int a0, int a1) {
        putIndexed("ShoulderID", a0, a1);
    }

    public void setShoulderPointThreshold(int a0, float a1) {
        putIndexed("ShoulderPointThreshold", a0, a1);
    }

    public void setScore(int a0, float[] a1) {
        putIndexed("Score", a0, a1);
    }

    public void setShoulderRect(int a0, float a1, float a2, float a3, float a4) {
        putIndexed("ShoulderRect", a0, a1, a2, a3, a4);
    }

    public void setShoulderRectScore(int a0, float a1) {
        putIndexed("ShoulderRectScore", a0, a1);
    }
}
