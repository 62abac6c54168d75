// Stand-in for the native MTEE render engine's FaceData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

import java.nio.ByteBuffer;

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

    public void SetSegmentFaceMaskInfo(int a0, ByteBuffer a1, int a2, int a3, float[] a4, int a5, int a6, int a7) {
        putIndexed("SegmentFaceMaskInfo", a0, a1, a2, a3, a4, a5, a6, a7);
    }

    public void SetSegmentMouthMaskInfo(int a0, byte[] a1, int a2, int a3, float[] a4, int a5, int a6, int a7) {
        putIndexed("SegmentMouthMaskInfo", a0, a1, a2, a3, a4, a5, a6, a7);
    }

    public void SetSegmentMouthRegionMaskInfo(int a0, ByteBuffer a1, int a2, int a3, float[] a4, int a5, int a6, int a7) {
        putIndexed("SegmentMouthRegionMaskInfo", a0, a1, a2, a3, a4, a5, a6, a7);
    }

    public void setAge(int a0, int a1) {
        putIndexed("Age", a0, a1);
    }

    public void setChild(int a0, int a1) {
        putIndexed("Child", a0, a1);
    }

    public void setExpressionInfo(int a0, float[] a1, float[] a2) {
        putIndexed("ExpressionInfo", a0, a1, a2);
    }

    public void setEyeLid(int a0, float a1, float a2) {
        putIndexed("EyeLid", a0, a1, a2);
    }

    public void setFaceID(int a0, int a1) {
        putIndexed("FaceID", a0, a1);
    }

    public void setFacePosEstimate(int a0, float a1, float a2, float a3, float a4, float a5, float a6) {
        putIndexed("FacePosEstimate", a0, a1, a2, a3, a4, a5, a6);
    }

    public void setFaceRect(int a0, float a1, float a2, float a3, float a4) {
        putIndexed("FaceRect", a0, a1, a2, a3, a4);
    }

    public void setFacialLandmark2DVisible(int a0, float[] a1) {
        putIndexed("FacialLandmark2DVisible", a0, a1);
    }

    public void setLeftEarPoint2D(int a0, int a1) {
        putIndexed("LeftEarPoint2D", a0, a1);
    }

    public void setMeshInfo(int a0, float[] a1, float[] a2, float[] a3, float[] a4) {
        putIndexed("MeshInfo", a0, a1, a2, a3, a4);
    }

    public void setNeckRect(int a0, float a1, float a2, float a3, float a4) {
        putIndexed("NeckRect", a0, a1, a2, a3, a4);
    }

    public void setPostureInfo(int a0, float[] a1, float[] a2, float a3, float[] a4, float[] a5, float[] a6, float[] a7) {
        putIndexed("PostureInfo", a0, a1, a2, a3, a4, a5, a6, a7);
    }

    public void setRightEarPoint2D(int a0, int a1) {
        putIndexed("RightEarPoint2D", a0, a1);
    }
}
