/*
 * Holds the live state of a legacy-API camera on top of the static capabilities kept by
 * CameraOneInfo: the chosen preview and picture sizes, aspect ratios, zoom, flash and focus modes,
 * exposure compensation, focus and metering rectangles, and preview frame-rate range. Values
 * arrive in two ways. Callers push their choices through the setters. applyParameters pulls the
 * current flash mode, focus mode and exposure compensation out of a Camera.Parameters snapshot
 * after the base class has refreshed its capabilities. toString and toJson add these current
 * values to the base description.
 */
package com.renvozo.library.media.camera.basecamera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相机的dynamic信息
 */
public class CameraInfo2 extends CameraOneInfo {
    /**
     * Facing is already set by the super constructor, so the debug log can read it here.
     */
    public CameraInfo2(int cameraId, Camera.CameraInfo info) {
        super(cameraId, info);
        if (Logger.isEnabled()) {
            Logger.debug("CameraInfoImpl", "cameraId:" + cameraId + " facing:" + getFacing());
        }
    }

    /**
     * Last snapshot passed to applyParameters; each call replaces it.
     */
    private Camera.Parameters parameters;

    private PreviewSize previewSize;
    private PictureSize pictureSize;
    private AspectRatio aspectRatio;
    private AspectRatio sourceAspectRatio;
    /**
     * Starts at 1.0, the same value getMinZoom reports; only setZoom and resetZoom change it.
     */
    private float zoom = 1.0f;
    private String flashMode;
    private String focusMode;
    private int exposureCompensation;
    private List<Rect> focusRects;
    private List<Rect> meteringRects;
    private int sensorIndex;
    private int[] previewFpsRange;
    /**
     * Boxed, so setZslEnabled can store null; toJson then reports it as false.
     */
    private Boolean zslEnabled = false;

    /**
     * Clears the chosen sizes, ratios, modes, sensor index and fps range. Zoom, exposure
     * compensation, the ZSL flag and the focus and metering rectangles keep their values; zoom has
     * its own resetZoom.
     */
    public void reset() {
        previewSize = null;
        pictureSize = null;
        aspectRatio = null;
        sourceAspectRatio = null;
        flashMode = null;
        focusMode = null;
        sensorIndex = 0;
        previewFpsRange = null;
    }

    public void resetZoom() {
        zoom = 1.0f;
    }

    @Override
    public String getFocusMode() {
        return focusMode;
    }

    @Override
    @Nullable
    public String getFlashMode() {
        return flashMode;
    }

    @Override
    public PreviewSize getPreviewSize() {
        return previewSize;
    }

    @Override
    public PictureSize getPictureSize() {
        return pictureSize;
    }

    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public AspectRatio getSourceAspectRatio() {
        return sourceAspectRatio;
    }

    @Override
    public void setSourceAspectRatio(@NonNull AspectRatio aspectRatio) {
        sourceAspectRatio = aspectRatio;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    @Override
    public void setAspectRatio(@NonNull AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    @NonNull
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return super.toString() + "   Current flash mode: " + flashMode + "\n" + "   Current focus mode: " + focusMode + "\n" + "   Current picture size: " + pictureSize + "\n" + "   Current preview size: " + previewSize + "\n" + "}";
    }

    /**
     * Starts from the base capability JSON and adds current values. Aspect ratios go through
     * String.valueOf, so an unset ratio is written as the text "null". Rectangle arrays are added
     * only when their list is non-empty. The fps range is written as min and max joined by x, e.g.
     * {15000, 30000} becomes "15000x30000", or "null" when unset. A JSONException is logged and
     * the partly filled object is still returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject postInfo = super.toJson();
        try {
            postInfo.put("ZslEnable", zslEnabled == null ? false : zslEnabled);
            postInfo.put("CurrentFlashMode", flashMode);
            postInfo.put("CurrentZoom", zoom);
            postInfo.put("CurrentExposure", exposureCompensation);
            postInfo.put("CurrentFocusMode", focusMode);
            postInfo.put("CurrentAspectRatio", String.valueOf(aspectRatio));
            postInfo.put("CurrentSourceAspectRatio", String.valueOf(sourceAspectRatio));
            postInfo.put("CurrentPreviewSize", previewSize);
            postInfo.put("CurrentPictureSize", pictureSize);

            if (focusRects != null && focusRects.size() > 0) {
                JSONArray focusRectStrings = new JSONArray();
                for (Rect rect : focusRects) {
                    focusRectStrings.put(rect.toString());
                }
                postInfo.put("FocusRects", focusRectStrings);
            }
            if (meteringRects != null && meteringRects.size() > 0) {
                JSONArray meteringRectStrings = new JSONArray();
                for (Rect rect : meteringRects) {
                    meteringRectStrings.put(rect.toString());
                }
                postInfo.put("MeteringRects", meteringRectStrings);
            }
            postInfo.put("CurrentPreviewFps", previewFpsRange != null ? previewFpsRange[0] + "x" + previewFpsRange[1] : "null");
        } catch (JSONException e) {
            Logger.error("CameraInfoImpl", e);
        }
        return postInfo;
    }

    /**
     * super.applyParameters runs first and calls updateExposure, which this class overrides, so
     * exposureCompensation is refreshed inside that call. The snapshot is then kept, and the
     * current focus and flash modes are re-read from it on every call, not only the first.
     */
    @Override
    void applyParameters(Camera.Parameters parameters) {
        super.applyParameters(parameters);
        this.parameters = parameters;
        updateFocusMode(parameters);
        updateFlashMode(parameters);
    }

    @Override
    protected void updateExposure(Camera.Parameters parameters) {
        super.updateExposure(parameters);
        exposureCompensation = parameters.getExposureCompensation();
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setPictureSize(@NonNull PictureSize pictureSize) {
        this.pictureSize = pictureSize;
    }

    public void setPreviewSize(@NonNull PreviewSize previewSize) {
        this.previewSize = previewSize;
    }

    public void setZslEnabled(Boolean zslEnabled) {
        this.zslEnabled = zslEnabled;
    }

    public void setFocusRects(List<Rect> focusRects) {
        this.focusRects = focusRects;
    }

    public void setMeteringRects(List<Rect> meteringRects) {
        this.meteringRects = meteringRects;
    }

    public void setExposureCompensation(int exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
    }

    public void setFlashMode(@NonNull String flashMode) {
        this.flashMode = flashMode;
    }

    public void setFocusMode(@NonNull String focusMode) {
        this.focusMode = focusMode;
    }

    public void setSensorIndex(int sensorIndex) {
        this.sensorIndex = sensorIndex;
    }

    @Override
    public boolean isMultiCameraSupported() {
        return false;
    }

    @Override
    public boolean isManualControlSupported() {
        return false;
    }

    public void setPreviewFpsRange(int[] previewFpsRange) {
        this.previewFpsRange = previewFpsRange;
    }

    /**
     * A null or empty mode from Parameters leaves the previous flashMode in place; otherwise the
     * value is stored as MTCamera.toFlashMode returns it.
     */
    private void updateFlashMode(Camera.Parameters parameters) {
        String flashMode = parameters.getFlashMode();
        if (!TextUtils.isEmpty(flashMode)) {
            this.flashMode = MTCamera.toFlashMode(flashMode);
        }
    }

    /**
     * Same rule as flash: an empty device value keeps the previous focusMode.
     */
    private void updateFocusMode(Camera.Parameters parameters) {
        String focusMode = parameters.getFocusMode();
        if (!TextUtils.isEmpty(focusMode)) {
            this.focusMode = MTCamera.toFocusMode(focusMode);
        }
    }
}
