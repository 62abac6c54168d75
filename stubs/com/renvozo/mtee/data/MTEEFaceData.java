// Stand-in for the native MTEE render engine's FaceData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

import java.nio.ByteBuffer;

public class MTEEFaceData extends MTEENativeData {

    public void setFaceCount(int count) {
        put("FaceCount", count);
    }

    public void setFaceEmotionFactor(int faceIndex, float[] factors) {
        putIndexed("FaceEmotionFactor", faceIndex, factors);
    }

    public void setFacialLandmark2D(int faceIndex, float[] points) {
        putIndexed("FacialLandmark2D", faceIndex, points);
    }

    public void setGender(int faceIndex, int gender) {
        putIndexed("Gender", faceIndex, gender);
    }

    public void setHeadPoints(int faceIndex, float[] points) {
        putIndexed("HeadPoints", faceIndex, points);
    }

    public void setLeftEarLandmark2D(int faceIndex, float[] points) {
        putIndexed("LeftEarLandmark2D", faceIndex, points);
    }

    public void setNeckPoints(int faceIndex, float[] points) {
        putIndexed("NeckPoints", faceIndex, points);
    }

    public void setPointCount2D(int faceIndex, int count) {
        putIndexed("PointCount2D", faceIndex, count);
    }

    public void setRightEarLandmark2D(int faceIndex, float[] points) {
        putIndexed("RightEarLandmark2D", faceIndex, points);
    }

    public void SetSegmentFaceMaskInfo(int faceIndex, ByteBuffer mask, int maskWidth, int maskHeight, float[] maskMatrix, int imageWidth, int imageHeight, int orientation) {
        putIndexed("SegmentFaceMaskInfo", faceIndex, mask, maskWidth, maskHeight, maskMatrix, imageWidth, imageHeight, orientation);
    }

    public void SetSegmentMouthMaskInfo(int faceIndex, byte[] mask, int maskWidth, int maskHeight, float[] maskMatrix, int imageWidth, int imageHeight, int orientation) {
        putIndexed("SegmentMouthMaskInfo", faceIndex, mask, maskWidth, maskHeight, maskMatrix, imageWidth, imageHeight, orientation);
    }

    public void SetSegmentMouthRegionMaskInfo(int faceIndex, ByteBuffer mask, int maskWidth, int maskHeight, float[] maskMatrix, int imageWidth, int imageHeight, int orientation) {
        putIndexed("SegmentMouthRegionMaskInfo", faceIndex, mask, maskWidth, maskHeight, maskMatrix, imageWidth, imageHeight, orientation);
    }

    public void setAge(int faceIndex, int age) {
        putIndexed("Age", faceIndex, age);
    }

    public void setChild(int faceIndex, int child) {
        putIndexed("Child", faceIndex, child);
    }

    public void setExpressionInfo(int faceIndex, float[] identityCoefficients, float[] expressionCoefficients) {
        putIndexed("ExpressionInfo", faceIndex, identityCoefficients, expressionCoefficients);
    }

    public void setEyeLid(int faceIndex, float leftEyelid, float rightEyelid) {
        putIndexed("EyeLid", faceIndex, leftEyelid, rightEyelid);
    }

    public void setFaceID(int faceIndex, int faceId) {
        putIndexed("FaceID", faceIndex, faceId);
    }

    public void setFacePosEstimate(int faceIndex, float translateX, float translateY, float translateZ, float pitch, float yaw, float roll) {
        putIndexed("FacePosEstimate", faceIndex, translateX, translateY, translateZ, pitch, yaw, roll);
    }

    public void setFaceRect(int faceIndex, float left, float top, float width, float height) {
        putIndexed("FaceRect", faceIndex, left, top, width, height);
    }

    public void setFacialLandmark2DVisible(int faceIndex, float[] visibility) {
        putIndexed("FacialLandmark2DVisible", faceIndex, visibility);
    }

    public void setLeftEarPoint2D(int faceIndex, int count) {
        putIndexed("LeftEarPoint2D", faceIndex, count);
    }

    public void setMeshInfo(int faceIndex, float[] vertices, float[] textureCoordinates, float[] normals, float[] triangles) {
        putIndexed("MeshInfo", faceIndex, vertices, textureCoordinates, normals, triangles);
    }

    public void setNeckRect(int faceIndex, float left, float top, float width, float height) {
        putIndexed("NeckRect", faceIndex, left, top, width, height);
    }

    public void setPostureInfo(int faceIndex, float[] euler, float[] translation, float scale, float[] projection, float[] view, float[] model, float[] mvp) {
        putIndexed("PostureInfo", faceIndex, euler, translation, scale, projection, view, model, mvp);
    }

    public void setRightEarPoint2D(int faceIndex, int count) {
        putIndexed("RightEarPoint2D", faceIndex, count);
    }
}
