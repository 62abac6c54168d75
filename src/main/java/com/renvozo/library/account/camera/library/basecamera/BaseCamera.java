package com.renvozo.library.account.camera.library.basecamera;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.SurfaceHolder;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.MTCamera.CameraError;
import com.renvozo.library.account.camera.library.MTCamera.FlashMode;
import com.renvozo.library.account.camera.library.MTCamera.FocusMode;
import com.renvozo.library.account.camera.library.MTCamera.PictureInfo;
import com.renvozo.library.account.camera.library.MTCamera.PictureSize;
import com.renvozo.library.account.camera.library.MTCamera.PreviewSize;

import java.util.List;

/**
 * Camera used by the camera controller.
 */
public interface BaseCamera {
    /**
     * Set the preview texture surface.
     *
     * @param surfaceTexture The {@code SurfaceTexture} for the preview
     */
    @MainThread
    void setPreviewTexture(SurfaceTexture surfaceTexture);

    /**
     * Check, if there is a front-facing camera.
     *
     * @return {@code true} if the front-facing camera info is non-null, {@code false} otherwise
     */
    boolean hasFrontFacingCamera();

    /**
     * Check, if there is a back-facing camera.
     *
     * @return {@code true} if the back-facing camera info is non-null, {@code false} otherwise
     */
    boolean hasBackFacingCamera();

    /**
     * Gets the id of the back-facing camera.
     *
     * @return Its camera id or {@code null} if there is no back-facing camera.
     * @see {@link #isCameraActive()}
     */
    @Nullable
    String getBackFacingCameraId();

    /**
     * Gets camera handler.
     *
     * @return the handler for camera thread
     */
    Handler getCameraHandler();

    /**
     * Check, if the camera is opened.
     *
     * @return {@code true} if camera is opened, {@code false} otherwise
     */
    boolean isCameraOpened();

    /**
     * Take a picture with the given picture rotation (the JPEG arrives through the picture
     * listeners).
     */
    void takePicture(int rotation, boolean autoFocus, boolean enableShutter);

    /**
     * Add jpeg picture listener
     *
     * @param listener The listener to be notified of jpeg picture state changes.
     */
    @MainThread
    void addJpegPictureListener(OnTakeJpegPictureListener listener);

    /**
     * State callbacks from AbsBaseCamera arrive on the main thread, with this camera passed as the
     * JpegSizeCameraWrapper argument. Null listeners are ignored and duplicates are allowed, so a
     * listener added twice hears every event twice. This interface has no way to remove a
     * listener, so one that is added stays registered for the life of the camera.
     */
    @MainThread
    void addCameraStateListener(OnCameraStateChangedListener listener);

    /**
     * Set the focus and metering areas.
     *
     * @param focusAreas    List of areas to be used for focus.
     * @param meteringAreas List of areas to be used for metering.
     */
    void setFocusAreas(List<MTCamera.Area> focusAreas, List<MTCamera.Area> meteringAreas);

    /**
     * Autofocus start, cancel, success and fail arrive on the main thread, in the order the camera
     * reported them. Null is ignored and duplicates are not filtered. As with the other listeners,
     * there is no matching remove method in this interface.
     */
    @MainThread
    void addAutoFocusListener(OnAutoFocusListener listener);

    /**
     * Add listener for camera errors.
     *
     * @param listener The listener to be notified of camera error.
     */
    @MainThread
    void addCameraErrorListener(OnCameraErrorListener listener);

    /**
     * Add preview frame listener.
     *
     * @param listener The listener receiving preview frames.
     */
    @MainThread
    void addPreviewFrameListener(OnPreviewFrameListener listener);

    /**
     * Add shutter listener.
     *
     * @param listener The listener receiving shutter events.
     */
    @MainThread
    void addShutterListener(OnShutterListener listener);

    /**
     * Starts preview.
     */
    void startPreview();

    /**
     * Stop the preview.
     */
    void stopPreview();

    /**
     * Check, if the camera is active.
     *
     * @return {@code true} if camera is active, {@code false} otherwise
     */
    boolean isCameraActive();

    /**
     * Close the camera.
     */
    void closeCamera();

    /**
     * Returns the editor used to change camera parameters.
     */
    ParametersEditor getParametersEditor();

    /**
     * Release the camera and related resources.
     */
    void release();

    /**
     * Check, if the front-facing camera info is the opened camera info.
     *
     * @return {@code true} if the front-facing camera info is the opened one, {@code false} otherwise
     */
    boolean isFrontFacingCameraOpened();

    /**
     * Gets the front-facing camera id.
     *
     * @return the front-facing camera id
     */
    @Nullable
    String getFrontFacingCameraId();

    /**
     * Set the surface holder for the preview.
     *
     * @param surface The SurfaceHolder to be used for the preview.
     */
    @MainThread
    void setPreviewDisplay(SurfaceHolder surface);

    /**
     * Open the specified camera with timeout.
     *
     * @param cameraId The id of the camera to open.
     * @param timeout  The timeout in millis.
     */
    void openCameraWithTimeout(String cameraId, long timeout);

    /**
     * Open specified camera.
     *
     * @param cameraId The id of the camera to be opened.
     */
    void openCamera(String cameraId);

    /**
     * Set the display orientation of the preview.
     *
     * @param rotation The rotation in degrees: 0, 90, 180 or 270.
     */
    void setDisplayOrientation(int rotation);

    /**
     * Interface for editing/applying new camera settings.
     */
    interface ParametersEditor {

        /**
         * Change camera zoom.
         *
         * @param zoom Zoom value
         * @return This instance
         */
        ParametersEditor setZoom(int zoom);

        /**
         * Set the beauty level (kept only on Meitu devices, and only when negative).
         *
         * @param level Beauty level
         * @return This instance
         */
        ParametersEditor setBeautyLevel(int level);

        /**
         * Enable or disable optical image stabilization (OIS; kept only on Meitu devices, for a
         * camera not facing back).
         *
         * @param enable {@code true} if enable, {@code false} otherwise
         * @return This instance
         */
        ParametersEditor setOisEnabled(boolean enable);

        /**
         * Set preview size for current camera.
         *
         * @param size Preview size
         * @return This instance
         */
        ParametersEditor setPreviewSize(PreviewSize size);

        /**
         * Set picture size for current camera.
         *
         * @param size Picture size
         * @return This instance
         */
        ParametersEditor setPictureSize(PictureSize size);

        /**
         * Change camera exposure compensation.
         *
         * @param value Exposure compensation value
         * @return This instance
         */
        ParametersEditor setExposureCompensation(int value);

        /**
         * Change camera flash mode.
         *
         * @param mode Flash mode
         * @return This instance
         */
        ParametersEditor setFlashMode(FlashMode mode);

        /**
         * Change camera focus mode.
         *
         * @param mode Focus mode
         * @return This instance
         */
        ParametersEditor setFocusMode(FocusMode mode);

        /**
         * Lock the picture orientation: while locked, a capture keeps the picture rotation as it
         * is instead of following the device.
         *
         * @param locked {@code true} to lock, {@code false} to follow the device
         * @return This instance
         */
        ParametersEditor setOrientationLocked(boolean locked);

        /**
         * Set the JPEG quality of captured pictures.
         *
         * @param quality JPEG quality, 1 to 100
         * @return This instance
         */
        ParametersEditor setJpegQuality(int quality);

        /**
         * Apply all changes.
         *
         * @return {@code true} if settings would be applied, {@code false} otherwise
         */
        boolean apply();
    }

    /**
     * Listener interface for receiving {@link BaseCamera} state callbacks.
     */
    @MainThread
    interface OnCameraStateChangedListener {
        /**
         * Called when camera changes its flash mode.
         *
         * @param mode Current camera flash mode
         */
        void onFlashModeChanged(@NonNull FlashMode mode);

        /**
         * Called when the camera has been closed.
         *
         * @param JpegSizeCameraWrapper The camera
         */
        void onCameraClosed(BaseCamera JpegSizeCameraWrapper);

        /**
         * Called when the camera's picture size is changed.
         *
         * @param size Current camera picture size
         */
        void onPictureSizeChanged(@NonNull PictureSize size);

        /**
         * Called when the camera is being opened.
         *
         * @param JpegSizeCameraWrapper The camera
         */
        void onCameraOpening(BaseCamera JpegSizeCameraWrapper);

        /**
         * Called when the preview has started.
         *
         * @param JpegSizeCameraWrapper The camera
         */
        void onPreviewStarted(BaseCamera JpegSizeCameraWrapper);

        /**
         * Called when the camera info changed.
         *
         * @param JpegSizeCameraWrapper The camera
         * @param info                  The updated {@code CameraInfoImpl}
         */
        void onCameraInfoChanged(BaseCamera JpegSizeCameraWrapper, @NonNull CameraInfoImpl info);

        /**
         * Called when camera changes its focus mode.
         *
         * @param mode Current camera focus mode
         */
        void onFocusModeChanged(@NonNull FocusMode mode);

        /**
         * Called when camera failed.
         *
         * @param JpegSizeCameraWrapper The camera
         * @param error                 The error describing failure
         */
        void onCameraFailed(BaseCamera JpegSizeCameraWrapper, @NonNull CameraError error);

        /**
         * Called when camera changes its preview size.
         *
         * @param size Current camera preview size
         */
        void onPreviewSizeChanged(@NonNull PreviewSize size);

        /**
         * Called when the camera is prepared.
         *
         * @param JpegSizeCameraWrapper The camera
         */
        void onCameraPrepared(BaseCamera JpegSizeCameraWrapper);

        /**
         * Called when preview is stopped.
         *
         * @param JpegSizeCameraWrapper The camera
         */
        void onPreviewStopped(BaseCamera JpegSizeCameraWrapper);

        /**
         * Called when the camera is being closed.
         *
         * @param JpegSizeCameraWrapper The camera
         */
        void onCameraClosing(BaseCamera JpegSizeCameraWrapper);

        /**
         * Called when the camera has been opened.
         *
         * @param camera The camera
         * @param info   The opened camera's {@code CameraInfoImpl}
         */
        void onCameraOpened(BaseCamera camera, @NonNull CameraInfoImpl info);

        /**
         * Called before the preview starts.
         *
         * @param camera The camera
         */
        void onPreviewStarting(BaseCamera camera);

        /**
         * Called before the preview stops.
         *
         * @param camera The camera
         */
        void onPreviewStopping(BaseCamera camera);
    }

    /**
     * Listener interface for receiving jpeg picture callbacks.
     */
    @MainThread
    interface OnTakeJpegPictureListener {

        /**
         * Called with the information of the taken picture.
         */
        void onPictureInfo(PictureInfo pictureInfo);

        /**
         * It is called when a capture process starts.
         */
        void onPictureStart();

        /**
         * It is called when capture failed.
         */
        void onPictureFailed();

        /**
         * This method is called when the camera has taken a picture.
         */
        void onPictureTaken();
    }

    /**
     * Listener interface to receiving all camera error callbacks.
     */
    @MainThread
    interface OnCameraErrorListener {
        /**
         * Called, when general Camera error occurs.
         *
         * @param error The type of error
         */
        void onCameraError(CameraError error);
    }

    /**
     * Listener for preview frames.
     */
    interface OnPreviewFrameListener {
        /**
         * Callback for when the new preview frame has been retrieved from camera.
         *
         * @param bytes The buffer containing raw data got from preview.
         */
        @WorkerThread
        void onPreviewFrame(byte[] bytes);
    }

    /**
     * Interface for monitoring shutter event.
     */
    interface OnShutterListener {

        /**
         * Called when shutter event occurs.
         */
        void onShutter();

    }

    /**
     * Interface for receiving notifications about auto-focus events.
     */
    @MainThread
    interface OnAutoFocusListener {

        /**
         * Gets notified when auto-focus process has started.
         */
        void onAutoFocusStart();

        /**
         * Gets notified when auto-focus process has been cancelled.
         */
        void onAutoFocusCancel();

        /**
         * Gets notification when auto-focus has finished successfully.
         */
        void onAutoFocusSuccess();

        /**
         * Gets notification when auto-focus has failed.
         */
        void onAutoFocusFail();
    }
}
