/*
 * Contract for a camera backend. Callers register listeners for camera lifecycle, pictures,
 * preview frames, shutter, focus, state and errors, then drive the device through open, preview,
 * capture, close and release calls. Parameter changes go through a chained ParametersEditor that
 * ends in apply. runOnCameraThread and getCameraHandler expose the camera thread that the
 * CameraThread-annotated calls expect. AbsBaseCamera supplies the listener bookkeeping and thread
 * handling, and its subclasses supply the device work.
 */
package com.renvozo.library.media.camera.basecamera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.camera3a.FocusExposureInterface;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.MTCameraExtensionDevice;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.renderarch.arch.annotation.CameraThread;

public interface BaseCamera {

    @MainThread
    void addCameraListener(CameraListener listener);
    void addStateListener(StateListener listener);
    @MainThread
    void addAutoFocusListener(OnAutoFocusListener listener);
    /**
     * In AbsBaseCamera the result is true only when the callback was registered. Removal affects
     * frames dispatched after the next snapshot rebuild.
     */
    @MainThread
    boolean removeFrameCallback(FrameCallback callback);
    @MainThread
    void addFrameCallback(FrameCallback callback);
    @MainThread
    void addShutterListener(ShutterListener listener);
    @MainThread
    void addPictureListener(PictureCallback listener);
    @MainThread
    void addErrorListener(ErrorListener errorListener);

    int getCameraRotation();
    void setDisplayOrientation(int orientation);

    void openCamera(String cameraId);

    void onStart();

    void onStop();

    @CameraThread
    void setPreviewDisplay(SurfaceHolder previewHolder);
    @CameraThread
    void setPreviewTexture(SurfaceTexture previewTexture);

    boolean hasAvailableCamera(String facing);

    boolean isBackCamera();
    boolean isFrontCamera();
    boolean hasBackCamera();
    boolean hasFrontCamera();
    boolean hasCurrentCamera();

    void startPreview();
    void clearPausedFlag();
    /**
     * In AbsBaseCamera this closes any current camera and then stops the camera thread, after
     * which runOnCameraThread drops its work and getCameraHandler returns null.
     */
    void release();

    void onResume();

    void onPause();

    void openCamera(String cameraId, long timeout);

    /**
     * Takes one still picture, rotated by the given degrees; the JPEG reaches the picture
     * listeners.
     */
    void takeJpegPicture(int rotation, boolean rotateBeforeCapture);
    void stopPreview();
    void closeCamera();

    void setFocusArea(int x, int y, Rect displayRect, int areaWidth, int areaHeight, boolean onlyZoom);
    void setFocusAndExposureArea(int displayPointX, int displayPointY, Rect displayBounds, int previewWidth, int previewHeight,
                                 boolean isMirror, boolean swapXY);
    void setPictureFormat(int format);
    void setDisplayRotation(int displayRotation);
    void setZoomRatio(Float ratio);

    String getAvailableWideCameraId(String facing);
    CameraInfo getCameraInfo(String cameraId);

    @Nullable
    String getFrontCameraId();
    @Nullable
    String getBackCameraId();

    Camera.Parameters getParameters();

    /**
     * Each setter returns an editor so changes can be chained, ending in apply, which reports its
     * outcome as a boolean.
     */
    ParametersEditor editParameters();

    interface ParametersEditor {
        ParametersEditor setFlashMode(String flashMode);
        ParametersEditor setExposure(int exposure);
        ParametersEditor setZoom(float zoomRatio);
        ParametersEditor setPreviewFormat(int format);
        ParametersEditor setPictureSize(PictureSize pictureSize);
        ParametersEditor setPreviewSize(PreviewSize previewSize);
        ParametersEditor setVideoStabilization(Boolean toggle);
        ParametersEditor setAutoWhiteBalanceLock(Boolean toggle);
        ParametersEditor setAutoExposureLock(boolean toggle);
        ParametersEditor setPreviewFpsRange(int[] range);
        ParametersEditor setFocusMode(String focusMode);
        boolean apply();
    }

    FocusExposureInterface getFocusExposure();

    /**
     * AbsBaseCamera runs the task inline when the caller is already on the camera thread and posts
     * it otherwise. Once the thread is stopped, the task is dropped.
     */
    void runOnCameraThread(Runnable runnable);

    MTCameraExtensionDevice getExtensionDevice(String cameraId);

    /**
     * In AbsBaseCamera this is null once stopCameraThread has run, so callers that keep it must
     * allow for that.
     */
    Handler getCameraHandler();

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    void init();

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    void unlockExposure();

    /**
     * AbsBaseCamera sends each of these through a protected notify method that calls listeners in
     * registration order. A listener added during a dispatch is reached in the same pass.
     */
    @WorkerThread
    interface CameraListener {
        @CameraThread
        void onCameraOpening(BaseCamera baseCamera);

        @CameraThread
        void onCameraOpened(BaseCamera baseCamera, @NonNull CameraInfo cameraInfo);

        @CameraThread
        void onPreviewStarted(BaseCamera baseCamera);

        @CameraThread
        void onPreviewStopped(BaseCamera camera);

        @CameraThread
        void onAfterStopPreview(BaseCamera camera);

        @CameraThread
        void onCameraReleased(BaseCamera baseCamera);

        @CameraThread
        void onCameraClosed(BaseCamera baseCamera);

        void onCameraReady();

        /**
         * AbsBaseCamera fires this from notifyPreviewPaused, which notifyCameraPrepared also
         * calls, so both paths produce the same callback.
         */
        void onCameraResumed(BaseCamera baseCamera);

        void onCameraEvent(BaseCamera baseCamera, @NonNull String eventName);

        void onZoomChanged(float zoomRatio);

        void onCameraParamChanged(@NonNull String key);

        void onFlashModeChanged(@NonNull String flashMode);

        void onPreviewSizeChanged(@NonNull PreviewSize previewSize);

        void onPictureSizeChanged(@NonNull PictureSize pictureSize);
    }

    @WorkerThread
    interface PictureCallback {
        void onPictureStart();
        /**
         * AbsBaseCamera ends the take-picture statistics event just before calling this.
         */
        void onPictureSaved(PictureInfo info);
        void onPictureFailed();
        void onPictureCaptured();
    }

    /**
     * AbsBaseCamera calls every callback with the same byte array, iterating a snapshot of the
     * registered list that is refreshed after an add or remove.
     */
    interface FrameCallback {
        /**
         * @param data
         *            每帧画面
         * @param width
         *            画面宽度
         * @param height
         *            画面高度
         */
        @WorkerThread
        void onPreviewFrame(byte[] data, int width, int height);
    }

    @WorkerThread
    interface ShutterListener {
        void onShutter();
    }

    /**
     * AbsBaseCamera passes notifyStateChanged's flag through unchanged, and listeners added during
     * a dispatch wait for the next one.
     */
    interface StateListener {
        void onStateChanged(boolean isResume);
    }

    /**
     * These are two separate channels, and AbsBaseCamera logs each message at info level before
     * forwarding it to the matching method.
     */
    @AnyThread
    interface ErrorListener {
        void onOpenError(String errorStr);
        void onOpenInterError(String errorStr);
    }

    /**
     * Receives start, done and cancel signals and focus-guidance changes from AbsBaseCamera's
     * notifyAutoFocusStart, notifyAutoFocusDone, notifyAutoFocusCancel and notifyFocusOptChanged.
     */
    @MainThread
    interface OnAutoFocusListener {
        void onAutoFocusCancel();
        void onAutoFocusStart();
        void onAutoFocusDone();

        /**
         * 聚焦引导变化回调
         *
         * @param focusOptType 聚焦引导类型
         * @see MTCamera.FocusOptType
         */
        void onFocusOptChanged(@MTCamera.FocusOptType int focusOptType);
    }
}
