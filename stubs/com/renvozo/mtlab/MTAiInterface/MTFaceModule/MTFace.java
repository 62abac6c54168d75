// Stand-in for the native AI detection engine's MTFace (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTFaceModule;

public class MTFace {
    public int ID;
    public int orgID;
    public Age age;
    public Emotion emotion;
    public Eyelid eyelid;
    public Gender gender;
    public android.graphics.RectF faceBounds;
    public android.graphics.RectF neckBounds;
    public com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute.MTFaceDL3D faceDL3D;
    public android.graphics.PointF[] facePoints;
    public android.graphics.PointF[] headPoints;
    public android.graphics.PointF[] leftEarPoints;
    public android.graphics.PointF[] rightEarPoints;
    public android.graphics.PointF[] neckPoints;
    public float[] visibility;
    public java.nio.ByteBuffer lipMask;
    public byte[] lipMaskData;
    public com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage lipMouthMask;
    public float[] lipMouthMaskMatrix;
    public int maskWidth;
    public int maskHeight;
    public float[] maskMatrix;
    public com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage parsingMask;
    public float[] parsingMaskMatrix;
    public float pitchAngle;
    public float yawAngle;
    public float rollAngle;
    public float srcPitchAngle;
    public float srcYawAngle;
    public float srcRollAngle;
    public float translateX;
    public float translateY;
    public float translateZ;
    public static class Age { public int value;
    public float score;
    public int child_age; }
    public static class Emotion { public float angryScore;
    public float disgustScore;
    public float fearScore;
    public float laughScore;
    public float neutralScore;
    public float sadScore;
    public float smileScore;
    public float surpriseScore; }
    public static class EyelidSide { public float top;
    public float bottom; }
    public static class Eyelid { public EyelidSide left = new EyelidSide();
    public EyelidSide right = new EyelidSide(); }
    public static class Gender { public float maleScore;
    public float femaleScore; }
}
