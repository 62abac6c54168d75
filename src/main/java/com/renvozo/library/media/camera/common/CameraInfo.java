package com.renvozo.library.media.camera.common;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.List;

/**
 * What the app may read of an opened camera: its id, facing and orientation, what it supports,
 * and the sizes, modes and zoom currently set.
 */
public interface CameraInfo {
    String getCameraId();

    String getCameraApiType();

    String getFacing();

    /**
     * Whether this is the first (primary) camera of its facing: Android lists the primary back and
     * front cameras first, under the ids "0" and "1".
     */
    default boolean isPrimaryCamera() {
        return "0".equals(getCameraId()) || "1".equals(getCameraId());
    }

    int getOrientation();

    /** The Camera2 hardware level; -1 for a camera that has none (Camera1). */
    default int getHardwareLevel() {
        return -1;
    }

    List<String> getSupportedFocusModes();

    List<String> getSupportedFlashModes();

    List<PreviewSize> getSupportedPreviewSizes();

    List<PictureSize> getSupportedPictureSizes();

    List<int[]> getSupportedPreviewFpsRanges();

    boolean isFocusSupported();

    boolean isFlashSupported();

    boolean isMeteringSupported();

    boolean isFocusAreaSupported();

    boolean isMeteringAreaSupported();

    boolean isExposureSupported();

    int getMaxExposureCompensation();

    int getMinExposureCompensation();

    boolean isAutoExposureLockSupported();

    boolean isAutoFocusLockSupported();

    boolean isZoomSupported();

    float getMaxZoom();

    float getMinZoom();

    float getZoom();

    @Nullable
    String getFocusMode();

    @Nullable
    String getFlashMode();

    @Nullable
    PreviewSize getPreviewSize();

    @Nullable
    PictureSize getPictureSize();

    @Nullable
    AspectRatio getAspectRatio();

    void setAspectRatio(@Nullable AspectRatio aspectRatio);

    /**
     * The preview's own ratio where it differs from the camera's aspect ratio; null when the
     * preview keeps the camera's ratio (no camera info here keeps one apart).
     */
    @Nullable
    default AspectRatio getPreviewAspectRatio() {
        return null;
    }

    /**
     * Where the preview sits in its container (PreviewParams.ALIGN_*).
     */
    void setPreviewLocation(int previewLocation);

    int getPreviewLocation();

    JSONObject toJson();
}
