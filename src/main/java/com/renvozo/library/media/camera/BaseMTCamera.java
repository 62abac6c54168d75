package com.renvozo.library.media.camera;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.basecamera.BaseCamera;
import com.renvozo.library.media.camera.basecamera.StateCamera;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;

/**
 * The camera over a state camera: it listens to the device's events, and turns them into the
 * steps a subclass hooks into (opened, before/after start, before/after stop, closed, errors,
 * capture and focus).
 *
 * The device's events arrive under these listener names: prepared to preview as
 * onCameraResumed, before start as onPreviewStopped, after start as onPreviewStarted, before stop
 * as onCameraReleased, after stop as onAfterStopPreview, closed as onCameraOpening.
 */
public abstract class BaseMTCamera extends MTCamera implements BaseCamera.CameraListener,
        BaseCamera.ErrorListener, BaseCamera.PictureCallback, BaseCamera.OnAutoFocusListener,
        BaseCamera.ShutterListener, BaseCamera.FrameCallback {

    private final StateCamera stateCamera;

    /**
     * Turns device events into the steps; registered after the subclass, so that the subclass has
     * handled an event before its step runs.
     */
    private final StepDispatcher stepDispatcher = new StepDispatcher();

    /**
     * When the last preview start was asked of the device, for its cost report.
     */
    private volatile long previewStartingAt;

    public BaseMTCamera(StateCamera stateCamera) {
        this.stateCamera = stateCamera;
        stateCamera.addCameraListener(this);
        stateCamera.addErrorListener(this);
        stateCamera.addPictureListener(this);
        stateCamera.addAutoFocusListener(this);
        stateCamera.addShutterListener(this);
        stateCamera.addCameraListener(stepDispatcher);
        stateCamera.addErrorListener(stepDispatcher);
        stateCamera.addPictureListener(stepDispatcher);
        stateCamera.addAutoFocusListener(stepDispatcher);
        stateCamera.addStateListener(stepDispatcher);
    }

    // ---- Steps, for subclasses ----

    public void onCameraOpenSuccess(BaseCamera baseCamera, @NonNull CameraInfo cameraInfo) {
    }

    public void onCameraStarting(BaseCamera baseCamera) {
    }

    public void onAfterCameraStart(BaseCamera baseCamera) {
        afterCameraStartPreview(baseCamera);
    }

    public void onCameraStopping(BaseCamera baseCamera) {
    }

    /**
     * After the preview stopped: the camera decides whether to close, or to restart with new sizes.
     */
    public void onCameraStarted(BaseCamera baseCamera) {
    }

    public void onAfterCameraStop(BaseCamera baseCamera) {
    }

    /**
     * The camera has stopped its preview.
     */
    public void onPreviewStopped() {
    }

    public void onCameraError(BaseCamera baseCamera, @NonNull String error) {
    }

    public void onBeforeTakePicture() {
    }

    public void onJpegPictureTaken(PictureInfo pictureInfo) {
    }

    public void onJpegPictureFinished() {
    }

    public void onAfterTakePicture() {
    }

    public void onFocusStart(@FocusOptType int type) {
    }

    public void onAutoFocusMoving() {
    }

    public void onAutoFocusSuccess() {
    }

    public void onAutoFocusEnded() {
    }

    public void onFocusModeChanged(@NonNull String focusMode) {
    }

    public void onFlashModeApplied(String flashMode) {
    }

    public void onAeAfLockChanged(boolean locked) {
    }

    public void onCameraStatusChanged() {
    }

    public void onInvoke() {
    }

    public void onInvokeFinished() {
    }

    public void onCameraParamChanged(float value) {
    }

    protected void onSwitchCameraFinished() {
    }

    public void onRestoreState(@Nullable Bundle bundle) {
    }

    public void onValidRectChange(RectF validDisplayRect, boolean isDisplayRectChanged, Rect displayRect,
                                  boolean isCropRectChanged, Rect cropRect) {
    }

    public void onValidRectOnTextureChange(RectF validTextureRect, Rect previewRectOnTexture, AspectRatio aspectRatio) {
    }

    /**
     * The time the device took to start the preview, reported after each start; the camera hands
     * its focus/exposure control to the focus nodes here.
     */
    public void onPreviewCostReported(long previewCost) {
    }

    /**
     * Whether some node needs the preview frames.
     */
    protected boolean isPreviewOpened() {
        return false;
    }

    /**
     * Called before the camera is asked to start its preview.
     */
    protected void beforeStartPreview() {
    }

    /**
     * Called before the camera is asked to stop its preview.
     */
    protected void beforeStopPreview() {
    }

    @Override
    public void prepareOpenCamera() {
    }

    /**
     * Takes a still picture with the device; the JPEG arrives as onPictureSaved and then the
     * picture steps. The picture is turned upright for a portrait screen.
     */
    public void takeJpegPicture() {
        CameraInfo info = getCameraInfo();
        int rotation = 0;
        if (info != null) {
            rotation = "FRONT_FACING".equals(info.getFacing())
                    ? (info.getOrientation() + 360) % 360 : info.getOrientation() % 360;
        }
        stateCamera.takeJpegPicture(rotation, true);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder surface) {
    }

    // ---- Device events, as the camera listener; subclasses override what they handle ----

    @Override
    public void onCameraOpening(BaseCamera baseCamera) {
    }

    @Override
    public void onCameraOpened(BaseCamera baseCamera, @NonNull CameraInfo cameraInfo) {
    }

    @Override
    public void onPreviewStarted(BaseCamera baseCamera) {
    }

    @Override
    public void onPreviewStopped(BaseCamera camera) {
    }

    @Override
    public void onAfterStopPreview(BaseCamera camera) {
    }

    @Override
    public void onCameraReleased(BaseCamera baseCamera) {
    }

    @Override
    public void onCameraClosed(BaseCamera baseCamera) {
    }

    @Override
    public void onCameraReady() {
    }

    @Override
    public void onCameraResumed(BaseCamera baseCamera) {
    }

    @Override
    public void onCameraEvent(BaseCamera baseCamera, @NonNull String eventName) {
    }

    @Override
    public void onZoomChanged(float zoomRatio) {
    }

    /**
     * The device reports its focus mode under this name.
     */
    @Override
    public void onCameraParamChanged(@NonNull String key) {
        onFocusModeChanged(key);
    }

    @Override
    public void onFlashModeChanged(@NonNull String flashMode) {
        onFlashModeApplied(flashMode);
    }

    @Override
    public void onPreviewSizeChanged(@NonNull PreviewSize previewSize) {
    }

    @Override
    public void onPictureSizeChanged(@NonNull PictureSize pictureSize) {
    }

    @Override
    public void onOpenError(String errorStr) {
        onCameraError(stateCamera, errorStr);
    }

    @Override
    public void onOpenInterError(String errorStr) {
    }

    @Override
    public void onPictureStart() {
    }

    @Override
    public void onPictureSaved(PictureInfo info) {
    }

    @Override
    public void onPictureFailed() {
    }

    @Override
    public void onPictureCaptured() {
    }

    @Override
    public void onAutoFocusCancel() {
    }

    @Override
    public void onAutoFocusStart() {
    }

    @Override
    public void onAutoFocusDone() {
    }

    @Override
    public void onFocusOptChanged(@FocusOptType int focusOptType) {
        onFocusOptTypeChanged(focusOptType);
    }

    @Override
    public void onShutter() {
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
    }

    /**
     * Runs the steps of each device event, after the camera itself has handled the event.
     */
    private final class StepDispatcher implements BaseCamera.CameraListener, BaseCamera.ErrorListener,
            BaseCamera.PictureCallback, BaseCamera.OnAutoFocusListener, BaseCamera.StateListener {

        @Override
        public void onCameraOpening(BaseCamera baseCamera) {
            BaseMTCamera.this.onCameraClosed(baseCamera);
        }

        @Override
        public void onCameraOpened(BaseCamera baseCamera, @NonNull CameraInfo cameraInfo) {
            BaseMTCamera.this.onCameraOpenSuccess(baseCamera, cameraInfo);
        }

        @Override
        public void onPreviewStopped(BaseCamera camera) {
            previewStartingAt = android.os.SystemClock.elapsedRealtime();
            BaseMTCamera.this.onCameraStarting(camera);
        }

        @Override
        public void onPreviewStarted(BaseCamera baseCamera) {
            BaseMTCamera.this.onAfterCameraStart(baseCamera);
            BaseMTCamera.this.onPreviewCostReported(android.os.SystemClock.elapsedRealtime() - previewStartingAt);
        }

        @Override
        public void onCameraReleased(BaseCamera baseCamera) {
            BaseMTCamera.this.onCameraStopping(baseCamera);
        }

        @Override
        public void onAfterStopPreview(BaseCamera camera) {
            BaseMTCamera.this.onAfterCameraStop(camera);
            BaseMTCamera.this.onPreviewStopped();
            BaseMTCamera.this.onCameraStarted(camera);
        }

        @Override
        public void onCameraClosed(BaseCamera baseCamera) {
        }

        @Override
        public void onCameraReady() {
        }

        @Override
        public void onCameraResumed(BaseCamera baseCamera) {
        }

        @Override
        public void onCameraEvent(BaseCamera baseCamera, @NonNull String eventName) {
        }

        @Override
        public void onZoomChanged(float zoomRatio) {
        }

        @Override
        public void onCameraParamChanged(@NonNull String key) {
        }

        @Override
        public void onFlashModeChanged(@NonNull String flashMode) {
        }

        @Override
        public void onPreviewSizeChanged(@NonNull PreviewSize previewSize) {
        }

        @Override
        public void onPictureSizeChanged(@NonNull PictureSize pictureSize) {
        }

        @Override
        public void onOpenError(String errorStr) {
        }

        @Override
        public void onOpenInterError(String errorStr) {
            BaseMTCamera.this.onCameraError(stateCamera, errorStr);
        }

        /**
         * The device reports the end of a capture under this name.
         */
        @Override
        public void onPictureStart() {
            BaseMTCamera.this.onAfterTakePicture();
        }

        @Override
        public void onPictureSaved(PictureInfo info) {
            BaseMTCamera.this.onJpegPictureTaken(info);
            BaseMTCamera.this.onJpegPictureFinished();
        }

        @Override
        public void onPictureFailed() {
        }

        /**
         * The device reports the start of a capture under this name.
         */
        @Override
        public void onPictureCaptured() {
            BaseMTCamera.this.onBeforeTakePicture();
        }

        @Override
        public void onAutoFocusCancel() {
            BaseMTCamera.this.onAutoFocusEnded();
        }

        @Override
        public void onAutoFocusStart() {
            BaseMTCamera.this.onAutoFocusMoving();
        }

        @Override
        public void onAutoFocusDone() {
            BaseMTCamera.this.onAutoFocusSuccess();
            BaseMTCamera.this.onAutoFocusEnded();
        }

        @Override
        public void onFocusOptChanged(@FocusOptType int focusOptType) {
            BaseMTCamera.this.onFocusStart(focusOptType);
        }

        @Override
        public void onStateChanged(boolean locked) {
            BaseMTCamera.this.onAeAfLockChanged(locked);
        }
    }
}
