/*
 * Keeps a Camera2 device's current settings on top of the device info held by BaseCameraInfo2.
 * Camera code writes the public fields directly and reads them back through the getters. The focus
 * and metering rect lists are reached only through their setters and getters. The two lifecycle
 * calls clear different subsets. onCameraSwitched resets only zoom and the area lists.
 * onCameraClosed clears sizes, ratios, modes, fps range and areas, but leaves zoom, exposure,
 * stabilization, video size, orientation and rotation as they were.
 */
package com.renvozo.library.media.camera.basecamera.v2;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.Size;

import java.util.List;

/**
 * A Camera2 device's info together with what is currently set on it: sizes, ratio, modes, zoom,
 * exposure, fps range and the last focus and metering rects.
 */
public class CameraInfoImpl2 extends BaseCameraInfo2 {
    public PreviewSize previewSize;
    public PictureSize pictureSize;
    public Size videoSize;
    public AspectRatio aspectRatio;
    public AspectRatio sourceAspectRatio;
    /**
     * Both zoom values start at 1.0 and return to 1.0 only in onCameraSwitched; closing the camera
     * leaves them unchanged.
     */
    public float zoom = 1.0F;
    public float zoomTotalRatio = 1.0F;
    /**
     * Null until a range is chosen, and null again after onCameraClosed.
     */
    public int[] previewFpsRange;
    public String focusMode;
    public String flashMode;
    public int exposure;
    /**
     * Boxed so that null can stand for "not set", apart from true and false; neither lifecycle
     * method touches it.
     */
    public Boolean stabilizationEnabled;
    public int displayOrientation;
    public int displayRotation;
    /**
     * The lists are kept by reference as passed in, so later changes the caller makes to them show
     * through the getters.
     */
    private List<Rect> focusAreaRects;
    private List<Rect> meteringAreaRects;

    public CameraInfoImpl2(String cameraId, CameraCharacteristics characteristics) {
        super(cameraId, characteristics);
    }

    @Nullable
    @Override
    public String getFocusMode() {
        return focusMode;
    }

    @Nullable
    @Override
    public String getFlashMode() {
        return flashMode;
    }

    @Nullable
    @Override
    public PreviewSize getPreviewSize() {
        return previewSize;
    }

    @Nullable
    @Override
    public PictureSize getPictureSize() {
        return pictureSize;
    }

    @Nullable
    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void setAspectRatio(@NonNull AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public AspectRatio getSourceAspectRatio() {
        return sourceAspectRatio;
    }

    @Override
    public void setSourceAspectRatio(@NonNull AspectRatio aspectRatio) {
        this.sourceAspectRatio = aspectRatio;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    /**
     * A plain Camera2 device offers no extensions; see CameraInfoImpl2Extension.
     */
    public List<String> getSupportedExtensions() {
        return java.util.Collections.emptyList();
    }

    /**
     * A null ratio leaves the previous value in place, instead of failing when the Float is
     * unboxed into the float field.
     */
    public void setZoomTotalRatio(Float ratio) {
        if (ratio != null) {
            zoomTotalRatio = ratio;
        }
    }

    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    /**
     * Stores the caller's list itself, not a copy; null is accepted and is also what switching or
     * closing leaves behind.
     */
    public void setFocusAreaRects(List<Rect> rects) {
        focusAreaRects = rects;
    }

    public List<Rect> getFocusAreaRects() {
        return focusAreaRects;
    }

    public void setMeteringAreaRects(List<Rect> rects) {
        meteringAreaRects = rects;
    }

    public List<Rect> getMeteringAreaRects() {
        return meteringAreaRects;
    }

    /**
     * Another camera was opened after this one: its zoom and areas no longer apply.
     */
    public void onCameraSwitched() {
        zoom = 1.0F;
        zoomTotalRatio = 1.0F;
        focusAreaRects = null;
        meteringAreaRects = null;
    }

    /**
     * What was set on the closed device no longer holds: sizes, modes and areas are cleared.
     */
    public void onCameraClosed() {
        // Only what belonged to the closed session is dropped; zoom, exposure and display
        // orientation/rotation survive into the next open.
        previewSize = null;
        pictureSize = null;
        aspectRatio = null;
        sourceAspectRatio = null;
        focusMode = null;
        flashMode = null;
        previewFpsRange = null;
        focusAreaRects = null;
        meteringAreaRects = null;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + " current{flash=" + flashMode + ", focus=" + focusMode + ", picture="
                + pictureSize + ", preview=" + previewSize + ", zoom=" + zoom + "}";
    }
}
