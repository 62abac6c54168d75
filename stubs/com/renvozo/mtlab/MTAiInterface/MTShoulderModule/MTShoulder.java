// Stand-in for the native AI detection engine's MTShoulder (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTShoulderModule;

public class MTShoulder {
    public android.graphics.RectF shoulderBox;
    public float boxScore;
    public android.graphics.PointF[] shoulderPoints;
    public float[] pointScores;
}
