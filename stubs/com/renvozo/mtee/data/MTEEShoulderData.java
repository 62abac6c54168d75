// Stand-in for the native MTEE render engine's ShoulderData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEEShoulderData extends MTEENativeData {

    public void setLandmark2D(int shoulderIndex, float[] points) {
        putIndexed("Landmark2D", shoulderIndex, points);
    }

    public void setShoulderCount(int count) {
        put("ShoulderCount", count);
    }

    public void setShoulderID(int shoulderIndex, int shoulderId) {
        putIndexed("ShoulderID", shoulderIndex, shoulderId);
    }

    public void setShoulderPointThreshold(int shoulderIndex, float threshold) {
        putIndexed("ShoulderPointThreshold", shoulderIndex, threshold);
    }

    public void setScore(int shoulderIndex, float[] pointScores) {
        putIndexed("Score", shoulderIndex, pointScores);
    }

    public void setShoulderRect(int shoulderIndex, float left, float top, float width, float height) {
        putIndexed("ShoulderRect", shoulderIndex, left, top, width, height);
    }

    public void setShoulderRectScore(int shoulderIndex, float score) {
        putIndexed("ShoulderRectScore", shoulderIndex, score);
    }
}
