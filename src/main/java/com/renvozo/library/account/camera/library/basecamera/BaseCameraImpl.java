/*
 * Drives one android.hardware.Camera device. At construction it lists the cameras, then opens and
 * closes one on the camera handler, binds a SurfaceHolder or SurfaceTexture, starts and stops
 * preview, runs tap-to-focus and takes JPEG pictures, reporting each step through the inherited
 * notify methods. Calls must come in this order: open, then a surface and a preview size (the size
 * is set through ParametersEditorImpl.apply), then startPreview. Each public method checks the
 * state flags and logs and returns early when a step is missing. The Camera handle,
 * openedCameraInfo and the flags are shared between caller threads and the camera handler, and
 * closing clears them all.
 */
package com.renvozo.library.account.camera.library.basecamera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renvozo.library.account.camera.library.MTCamera.Area;
import com.renvozo.library.account.camera.library.MTCamera.CameraError;
import com.renvozo.library.account.camera.library.MTCamera.Facing;
import com.renvozo.library.account.camera.library.MTCamera.FlashMode;
import com.renvozo.library.account.camera.library.MTCamera.FocusMode;
import com.renvozo.library.account.camera.library.MTCamera.PictureInfo;
import com.renvozo.library.account.camera.library.MTCamera.PictureSize;
import com.renvozo.library.account.camera.library.MTCamera.PreviewSize;
import com.renvozo.library.account.camera.library.MTCamera.Size;
import com.renvozo.library.account.camera.library.util.CameraUtils;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.ArrayList;
import java.util.List;

public class BaseCameraImpl extends AbsBaseCamera {

    /**
     * Static, so every instance shares it, and it starts open so the first timed open proceeds at
     * once. openCameraWithTimeout closes it before opening, and onCameraClosed or
     * onOpenCameraFailed open it again, so a timed open waits until the previous camera is
     * released or has failed.
     */
    private static final ConditionVariable cameraLock = new ConditionVariable(true);

    private Context context;

    /**
     * Null whenever no device is open; most public methods test it first and return early, and
     * isCameraOpened reports exactly this.
     */
    private Camera camera;

    /**
     * The surface last bound to the camera, kept so that binding the same holder or texture again
     * is skipped; both are cleared on close.
     */
    private SurfaceHolder previewHolder;
    private SurfaceTexture previewTexture;

    /**
     * 预览状态
     */
    private boolean previewing;
    /**
     * surface状态
     */
    private boolean surfaceSet;
    /**
     * Set by a successful apply that carried a preview size; together with surfaceSet it is
     * required by startPreview and by startPreviewIfReady.
     */
    private boolean previewSizeSet;
    /**
     * Guards onPreviewPrepared so readiness is announced once; it is reset when a surface is
     * cleared, when a camera is opened and when it is closed.
     */
    private boolean previewPrepared;

    /**
     * Copied from the takePicture argument on the camera handler before the capture starts.
     */
    private boolean shutterEnabled;

    /**
     * True from a successful focus trigger until its result, a cancel or an error. While it is
     * true, closeCamera, setFocusMode, takePicture and a new focus request stop hardware focus
     * first.
     */
    private boolean autoFocusing;
    /**
     * Fallback posted to the main handler for 3000 ms after a focus trigger. The hardware callback
     * removes it, and a new trigger replaces it.
     */
    private Runnable focusTimeoutTask;

    /**
     * Stamped just before camera.takePicture so the JPEG callback can log how long the capture
     * took.
     */
    private long takePictureStartTime = 0;

    /**
     * Set through the parameters editor; while true a capture leaves the picture rotation as it is.
     */
    private boolean orientationLocked;

    public BaseCameraImpl(Context context) {
        this.context = context;
        initCameraInfos();
    }

    /**
     * Runs after camera.startPreview has returned; it sets previewing, which takePicture,
     * setFocusAreas and stopPreview all require.
     */
    @WorkerThread
    private void onPreviewStarted() {
        AccountSdkLog.debug("After camera start preview.");
        previewing = true;
        notifyPreviewStarted();
    }

    @WorkerThread
    private void onPreviewStopped() {
        AccountSdkLog.debug("After camera stop preview.");
        previewing = false;
        notifyPreviewStopped();
    }

    /**
     * Runs after a JPEG arrives and also after a failed capture, so listeners see a completion in
     * both cases.
     */
    @WorkerThread
    private void onAfterTakePicture() {
        AccountSdkLog.debug("After take picture.");
        if (shutterEnabled) {
        }
        notifyPictureTaken();
    }

    /**
     * Installs recycled preview buffers and the frame listener, then announces that preview is
     * starting. If the parameters can't be read, no buffers or listener are installed, but the
     * start is still announced.
     */
    @WorkerThread
    private void prepareStartPreview() {
        AccountSdkLog.debug("Before camera start preview.");
        Camera.Parameters params = getCameraParameters();
        if (params != null) {
            Size previewSize = openedCameraInfo.getPreviewSize();
            int previewWidth = previewSize.width;
            int previewHeight = previewSize.height;

            int previewFormat = params.getPreviewFormat();
            PixelFormat pixelFormat = new PixelFormat();
            PixelFormat.getPixelFormatInfo(previewFormat, pixelFormat);
            // Each buffer holds one frame of the current preview size at the format's bits per
            // pixel. For example, 1280x720 at 12 bits per pixel gives 1280*720*12/8 = 1,382,400
            // bytes; three such buffers are queued and reused.
            int bufSize = previewWidth * previewHeight * pixelFormat.bitsPerPixel / 8;
            camera.addCallbackBuffer(new byte[bufSize]);
            camera.addCallbackBuffer(new byte[bufSize]);
            camera.addCallbackBuffer(new byte[bufSize]);
            camera.setPreviewCallbackWithBuffer(new OnPreviewFrameListener());
        } else {
            AccountSdkLog.error("Failed to set preview buffer and listener for camera parameters is null.");
        }
        notifyPreviewStarting();
    }

    /**
     * Detaches the buffered frame listener before camera.stopPreview is called by the posted task,
     * then announces that preview is stopping.
     */
    @WorkerThread
    private void prepareStopPreview() {
        AccountSdkLog.debug("Before camera stop preview.");
        camera.setPreviewCallbackWithBuffer(null);
        notifyPreviewStopping();
    }

    /**
     * Stops any running focus before the capture begins, then announces the capture start.
     */
    @WorkerThread
    private void prepareTakePicture() {
        AccountSdkLog.debug("Before take picture.");
        cancelAutoFocusIfActive();
        if (shutterEnabled) {
        }
        notifyPictureStart();
    }

    /**
     * Stops hardware focus and reports a cancel, but only while a focus run is marked active.
     */
    private void cancelAutoFocusIfActive() {
        if (autoFocusing) {
            camera.cancelAutoFocus();
            cancelFocus();
        }
    }

    /**
     * Does not start the camera; it only announces readiness once both a surface and a preview
     * size are set. previewPrepared blocks repeats until one of them is cleared. Both surface
     * setters and apply call it, so the order of those calls doesn't matter.
     */
    private void startPreviewIfReady() {
        if (previewSizeSet && surfaceSet && !previewPrepared) {
            onPreviewPrepared();
            previewPrepared = true;
        }
    }

    /**
     * Registers every camera the platform reports, and keeps the front-facing and back-facing
     * ones; if several share a facing, the last one wins. An exception stops
     * the scan, but cameras added before it stay registered.
     */
    private void initCameraInfos() {
        try {
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                CameraInfoImpl wrappedCameraInfo = new CameraInfoImpl(i, cameraInfo);
                addCameraInfo(wrappedCameraInfo);
                // A camera whose facing is neither front nor back is still registered, but it is
                // kept for neither facing.
                if (wrappedCameraInfo.getFacing() == Facing.FRONT) {
                    setFrontFacingCameraInfo(wrappedCameraInfo);
                } else if (wrappedCameraInfo.getFacing() == Facing.BACK) {
                    setBackFacingCameraInfo(wrappedCameraInfo);
                }
            }
        } catch (Exception e) {
            AccountSdkLog.exception(e.toString(), e);
            notifyCameraError(CameraError.FAILED_TO_GET_CAMERA_INFO);
        }
    }

    /**
     * Reports the focus result and ends the focus run. A failure is reported only when the camera
     * supports focus; otherwise, and on success, success is reported. The finally block writes
     * back the mode that was active before the trigger, since setFocusAreas may have switched to
     * AUTO; when that mode was AUTO nothing is written.
     */
    private void onAutoFocusResult(FocusMode focusMode, Camera.Parameters params, boolean success) {
        try {
            if (!success && openedCameraInfo.isFocusSupported()) {
                onAutoFocusFailed();
            } else {
                onAutoFocusSuccess();
            }
            autoFocusing = false;
            camera.cancelAutoFocus();
        } catch (Exception e) {
            // The flag is cleared on both the normal and the exception path, so a throwing
            // listener or cancel can't leave focus marked active.
            autoFocusing = false;
            AccountSdkLog.exception(e.toString(), e);
        } finally {
            if (focusMode != FocusMode.AUTO) {
                params.setFocusMode(FocusMapping.formatFocusMode(focusMode));
                if (setCameraParameters(params)) {
                    AccountSdkLog.debug("Resume to " + focusMode + " mode and clear areas.");
                } else {
                    AccountSdkLog.error("Failed to resume to " + focusMode + " mode.");
                }
            }
        }
    }

    /**
     * Marks focus inactive and reports a cancel; callers stop hardware focus themselves before
     * calling it.
     */
    private void cancelFocus() {
        AccountSdkLog.debug("Cancel auto focus.");
        autoFocusing = false;
        notifyAutoFocusCancel();
    }

    private void onAutoFocusFailed() {
        AccountSdkLog.error("Failed to auto focus.");
        notifyAutoFocusFail();
    }

    private void onAutoFocusStart() {
        AccountSdkLog.debug("Start auto focus.");
        autoFocusing = true;
        notifyAutoFocusStart();
    }

    private void onAutoFocusSuccess() {
        AccountSdkLog.debug("Auto focus success.");
        notifyAutoFocusSuccess();
    }

    /**
     * Runs on the camera handler after release. It drops the camera and the opened info and resets
     * every flag, so the next open starts fresh, then opens cameraLock for any waiting timed open.
     */
    @WorkerThread
    private void onCameraClosed() {
        AccountSdkLog.debug("On camera closed.");
        camera = null;
        openedCameraInfo.reset();
        openedCameraInfo = null;
        surfaceSet = false;
        previewSizeSet = false;
        previewPrepared = false;
        previewing = false;
        autoFocusing = false;
        previewHolder = null;
        previewTexture = null;
        notifyCameraClosed();
        cameraLock.open();
    }

    /**
     * Releases whatever was opened and ignores errors from that release. It opens cameraLock so a
     * later timed open isn't stuck, then reports the error both as an open failure and as a camera
     * error.
     */
    @WorkerThread
    private void onOpenCameraFailed(@NonNull CameraError error) {
        AccountSdkLog.warn("Failed to open camera.");
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            AccountSdkLog.exception(e.toString(), e);
        }
        cameraLock.open();
        notifyCameraFailed(error);
        notifyCameraError(error);
    }

    @WorkerThread
    private void onCameraOpened(String cameraId, Camera camera) {
        AccountSdkLog.debug("Camera has been opened success.");
        CameraInfoImpl openedCameraInfo = this.openedCameraInfo;
        notifyCameraOpened(openedCameraInfo);
    }

    private void onPreviewPrepared() {
        AccountSdkLog.debug("Camera is prepared to start preview.");
        notifyCameraPrepared();
    }

    /**
     * Wraps the JPEG bytes in a PictureInfo with only its data filled in, then hands it on.
     */
    @WorkerThread
    private void onPictureData(@NonNull byte[] data) {
        AccountSdkLog.debug("On JPEG picture taken.");
        PictureInfo exif = new PictureInfo();
        exif.data = data;
        notifyPictureInfo(exif);
    }

    @WorkerThread
    private void onPreviewFrameData(byte[] data) {
        notifyPreviewFrame(data);
    }

    @WorkerThread
    private void onTakePictureFailed() {
        AccountSdkLog.debug("On take picture failed.");
        notifyPictureFailed();
    }

    /**
     * Returns true only when both a camera and parameters exist and setParameters doesn't throw. A
     * rejected set is logged and returns false, and callers use that result to decide whether to
     * update openedCameraInfo.
     */
    private boolean setCameraParameters(Camera.Parameters params) {
        if (camera != null && params != null) {
            try {
                camera.setParameters(params);
                return true;
            } catch (Exception e) {
                AccountSdkLog.exception(e.toString(), e);
                return false;
            }
        }
        return false;
    }

    /**
     * Binds a texture as the preview target. Binding the texture that is already bound does
     * nothing. Passing null only clears the local state and readiness, without calling the camera.
     * A bind that throws reports SET_SURFACE_ERROR and leaves the previous flags untouched.
     */
    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (camera == null) {
            AccountSdkLog.error("You must open camera before set surface.");
            return;
        }

        // The field and flag change only after the camera accepted the texture, so a failed bind
        // keeps the old state.
        if (surfaceTexture != null && surfaceTexture != previewTexture) {
            try {
                AccountSdkLog.debug("Set camera preview surface.");
                camera.setPreviewTexture(surfaceTexture);
                this.previewTexture = surfaceTexture;
                surfaceSet = true;
                startPreviewIfReady();
            } catch (Exception e) {
                AccountSdkLog.exception(e.toString(), e);
                notifyCameraError(CameraError.SET_SURFACE_ERROR);
            }
        } else if (surfaceTexture == null) {
            AccountSdkLog.debug("Clear camera preview surface.");
            previewTexture = null;
            surfaceSet = false;
            previewPrepared = false;
        }
    }

    @Override
    public boolean isCameraOpened() {
        return camera != null;
    }

    /**
     * A running preview is required, and this is checked on the caller's thread; the capture
     * itself runs on the camera handler. A shutter callback is passed only when the shutter is
     * enabled, and no raw callback is requested.
     */
    @Override
    public void takePicture(final int rotation, boolean autoFocus, boolean enableShutter) {
        if (!previewing) {
            AccountSdkLog.error("You must start preview before take picture.");
            return;
        }
        final boolean finalShutterEnabled = enableShutter;
        postToCameraHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    shutterEnabled = finalShutterEnabled;
                    prepareTakePicture();
                    Camera.Parameters params = getCameraParameters();
                    // Unless orientation is locked, the rotation is recorded in openedCameraInfo
                    // and written to the parameters. The info keeps the new rotation even when
                    // setParameters fails, and the capture then proceeds with whatever rotation
                    // the camera holds.
                    if (orientationLocked) {
                        AccountSdkLog.debug("Picture rotation is locked.");
                    } else if (params != null) {
                        params.setRotation(rotation);
                        openedCameraInfo.setRotation(rotation);
                        if (setCameraParameters(params)) {
                            AccountSdkLog.debug("Set picture rotation: " + rotation);
                        } else {
                            AccountSdkLog.error("Failed to set picture rotation before take picture.");
                        }
                    } else {
                        AccountSdkLog.error("Failed to set picture rotation for camera parameters is null.");
                    }

                    takePictureStartTime = System.currentTimeMillis();
                    camera.takePicture(finalShutterEnabled ? new ShutterCallback() : null, null, new JpegPictureCallback());
                } catch (Exception e) {
                    AccountSdkLog.exception(e.toString(), e);
                    onTakePictureFailed();
                    onAfterTakePicture();
                }
            }
        });
    }

    /**
     * Tap-to-focus. It first checks that preview runs, that a camera info and a focus mode exist,
     * and that focus or metering is supported. It then writes the areas, switches to AUTO if
     * needed, applies the parameters and triggers hardware focus. The result comes from the
     * AutoFocusCallback or, after 3000 ms, from the fallback task, which reports success;
     * onAutoFocusResult then restores the earlier mode.
     */
    @Override
    @AnyThread
    public void setFocusAreas(
            List<Area> focusAreas,
            @Nullable List<Area> meteringAreas) {
        if (!previewing) {
            AccountSdkLog.error("You must start preview before trigger focus.");
            return;
        }

        final CameraInfoImpl finalOpenedCameraInfo = this.openedCameraInfo;
        if (finalOpenedCameraInfo == null) {
            AccountSdkLog.error("Opened camera info must not be null on auto focus.");
            return;
        }

        if (!finalOpenedCameraInfo.isFocusSupported() && !finalOpenedCameraInfo.isMeteringSupported()) {
            AccountSdkLog
                    .warn("Camera device don't support focus or metering.");
            return;
        }
        final FocusMode focusMode = finalOpenedCameraInfo.getFocusMode();
        if (focusMode == null) {
            AccountSdkLog.warn("Failed to auto focus for current focus mode is null.");
            return;
        }

        try {
            // A focus run still in progress is stopped before the new areas are written.
            cancelAutoFocusIfActive();
            final Camera.Parameters finalParams = getCameraParameters();
            if (finalParams == null) {
                AccountSdkLog.error("Failed to trigger auto focus for camera parameters is null.");
                return;
            }
            if (finalOpenedCameraInfo.isFocusSupported()) {
                // Each Area becomes a Camera.Area with its rect, and its id is passed as the
                // weight. A null or empty list writes null, which clears the areas for that
                // camera.
                if (focusAreas != null && !focusAreas.isEmpty()) {
                    List<Camera.Area> cameraAreas = new ArrayList<>();
                    Camera.Area cameraArea;
                    for (Area area : focusAreas) {
                        cameraArea = new Camera.Area(area.rect, area.id);
                        cameraAreas.add(cameraArea);
                    }
                    finalParams.setFocusAreas(cameraAreas);
                } else {
                    finalParams.setFocusAreas(null);
                }
            }
            if (finalOpenedCameraInfo.isMeteringSupported()) {
                if (meteringAreas != null && !meteringAreas.isEmpty()) {
                    List<Camera.Area> cameraAreas = new ArrayList<>();
                    Camera.Area cameraArea;
                    for (Area area : meteringAreas) {
                        cameraArea = new Camera.Area(area.rect, area.id);
                        cameraAreas.add(cameraArea);
                    }
                    finalParams.setMeteringAreas(cameraAreas);
                } else {
                    finalParams.setMeteringAreas(null);
                }
            }

            List<FocusMode> supportedFocusModes = finalOpenedCameraInfo.getFocusModes();
            // Switches only when the current mode isn't AUTO and AUTO is supported; otherwise
            // focus is triggered in the current mode. For example, in continuous-picture mode with
            // AUTO supported, the params get AUTO here and onAutoFocusResult later writes
            // continuous-picture back.
            if (focusMode != FocusMode.AUTO && CameraUtils.isSupported(FocusMode.AUTO, supportedFocusModes)) {
                AccountSdkLog.debug("Switch to AUTO mode to trigger focus.");
                finalParams.setFocusMode(FocusMapping.formatFocusMode(FocusMode.AUTO));
            }

            if (setCameraParameters(finalParams)) {
                onAutoFocusStart();

                // Any earlier fallback still pending is removed, so at most one is queued.
                if (focusTimeoutTask != null) {
                    removeMainCallbacks(focusTimeoutTask);
                    focusTimeoutTask = null;
                }
                focusTimeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        AccountSdkLog.debug("Execute custom auto" +
                                "Focus callback.");
                        onAutoFocusResult(focusMode, finalParams,
                                true);
                    }
                };
                // If the hardware never calls back, this task reports success after 3000 ms and
                // restores the focus mode.
                postToMainHandlerDelayed(focusTimeoutTask, 3000L);

                // The callback removes the pending fallback before reporting the hardware result.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (focusTimeoutTask != null) {
                            removeMainCallbacks(focusTimeoutTask);
                            focusTimeoutTask = null;
                        }
                        onAutoFocusResult(focusMode, finalParams, success);
                    }
                });
            } else {
                AccountSdkLog.error("Failed to trigger auto focus for unable to apply camera parameters.");
            }
        } catch (Exception e) {
            // Cleanup sits in its own try because cancelAutoFocus can throw as well. It reports
            // the error and drops the fallback; if the focus run had started, it reports a failure
            // and stops hardware focus.
            try {
                AccountSdkLog.error("Failed to trigger auto focus: " + e.getMessage());
                notifyCameraError(CameraError.TRIGGER_AUTO_FOCUS_ERROR);
                if (focusTimeoutTask != null) {
                    removeMainCallbacks(focusTimeoutTask);
                    focusTimeoutTask = null;
                }
                if (autoFocusing) {
                    onAutoFocusFailed();
                    autoFocusing = false;
                    camera.cancelAutoFocus();
                }
            } catch (Exception re) {
                AccountSdkLog.exception(re.toString(), re);
            }
        }
    }

    /**
     * Each call returns a fresh editor with nothing pending; changes reach the camera only through
     * apply.
     */
    @Override
    public ParametersEditorImpl getParametersEditor() {
        return new ParametersEditorImpl();
    }

    /**
     * Reads the live parameters and refreshes openedCameraInfo from them on every call, so each
     * read also updates the info. Returns null when no camera is open or the read throws.
     */
    @Nullable
    public Camera.Parameters getCameraParameters() {
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                openedCameraInfo.updateParameters(params);
                return params;
            } catch (Exception e) {
                AccountSdkLog.exception(e.toString(), e);
            }
        }
        return null;
    }

    /**
     * The previewing check runs on the caller's thread. On the camera handler the listener is
     * detached, preview is stopped and previewing is cleared. An error reports STOP_PREVIEW_ERROR
     * and leaves previewing set.
     */
    @Override
    public void stopPreview() {
        if (!previewing) {
            AccountSdkLog.error("You must start preview before stop preview.");
            return;
        }
        postToCameraHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    prepareStopPreview();
                    camera.stopPreview();
                    AccountSdkLog.debug("Stop preview.");
                    onPreviewStopped();
                } catch (final Exception e) {
                    AccountSdkLog.exception(e.toString(), e);
                    notifyCameraError(CameraError.STOP_PREVIEW_ERROR);
                }
            }
        });
    }

    /**
     * All three preconditions are checked on the caller's thread before the work is posted: an
     * open camera, a bound surface and an applied preview size. A failure in buffer setup or in
     * startPreview reports START_PREVIEW_ERROR, and previewing is then not set.
     */
    @Override
    public void startPreview() {
        if (camera == null) {
            AccountSdkLog.error("You must open camera before start preview.");
            return;
        }
        if (!surfaceSet) {
            AccountSdkLog.error("You must set surface before start preview.");
            return;
        }

        if (!previewSizeSet) {
            AccountSdkLog.error("You must set preview size before start preview.");
            return;
        }
        postToCameraHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    prepareStartPreview();
                    camera.startPreview();
                    AccountSdkLog.debug("Start preview.");
                    onPreviewStarted();
                } catch (final Exception e) {
                    AccountSdkLog.exception(e.toString(), e);
                    AccountSdkLog.error("Failed to start preview.");
                    notifyCameraError(CameraError.START_PREVIEW_ERROR);
                }
            }
        });
    }

    /**
     * Stopping focus and switching the flash off run on the caller's thread; the release runs on
     * the camera handler. The flash is switched off with immediate set to false, so apply doesn't
     * announce the change.
     */
    @Override
    public void closeCamera() {
        if (camera == null) {
            AccountSdkLog.error("You must open camera before close it.");
            return;
        }

        if (autoFocusing) {
            camera.cancelAutoFocus();
            cancelFocus();
        }
        if (CameraUtils.isSupported(FlashMode.OFF,
                openedCameraInfo.getFlashModes())) {
            getParametersEditor().setFlash(FlashMode.OFF, false).apply();
        }

        postToCameraHandler(new Runnable() {
            @Override
            public void run() {
                // Rechecked because another posted close may have released the camera first. A
                // release error reports CLOSE_CAMERA_ERROR and skips onCameraClosed, so the flags
                // and cameraLock keep their state.
                if (camera != null) {
                    try {
                        camera.release();
                        onCameraClosed();
                    } catch (final Exception e) {
                        AccountSdkLog.exception(e.toString(), e);
                        notifyCameraError(CameraError.CLOSE_CAMERA_ERROR);
                    }
                }
            }
        });
    }

    /**
     * Follows the same rules as setPreviewTexture, for a SurfaceHolder; clearing with null sends
     * nothing to the camera.
     */
    @Override
    @MainThread
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        if (camera == null) {
            AccountSdkLog.error("You must open camera before set surface.");
            return;
        }

        if (surfaceHolder != null && surfaceHolder != previewHolder) {
            try {
                AccountSdkLog.debug("Set camera preview surface.");
                camera.setPreviewDisplay(surfaceHolder);
                this.previewHolder = surfaceHolder;
                surfaceSet = true;
                startPreviewIfReady();
            } catch (Exception e) {
                AccountSdkLog.exception(e.toString(), e);
                notifyCameraError(CameraError.SET_SURFACE_ERROR);
            }
        } else if (surfaceHolder == null) {
            previewHolder = null;
            surfaceSet = false;
            previewPrepared = false;
        }
    }

    /**
     * On the camera handler, waits up to timeout ms for cameraLock. If the previous camera isn't
     * released in time, it reports OPEN_CAMERA_TIMEOUT as both a failure and an error and doesn't
     * open. Otherwise it closes the lock and calls openCamera, which posts the actual open as a
     * further task. ConditionVariable.block with a timeout of 0 waits without limit.
     */
    @Override
    @MainThread
    public void openCameraWithTimeout(final String cameraId, final long timeout) {
        postToCameraHandler(new Runnable() {
            @Override
            public void run() {
                final long openCameraStart = System.currentTimeMillis();
                if (!cameraLock.block(timeout)) {
                    AccountSdkLog.error("Open camera timeout.");
                    notifyCameraFailed(CameraError.OPEN_CAMERA_TIMEOUT);
                    notifyCameraError(CameraError.OPEN_CAMERA_TIMEOUT);
                    return;
                }
                cameraLock.close();
                final long openCameraTakes = System.currentTimeMillis() - openCameraStart;
                // Logs any nonzero wait; for example, 40 ms spent waiting for the previous release
                // shows up here.
                if (openCameraTakes > 0) {
                    AccountSdkLog.warn("It takes " + openCameraTakes + "ms to close previous camera.");
                }
                openCamera(cameraId);
            }
        });
    }

    /**
     * The work runs on the camera handler. It refuses while a camera is open and for a null or
     * empty id. The id is parsed as the integer index for Camera.open, so a non-numeric id throws
     * and ends in onOpenCameraFailed.
     */
    @Override
    @MainThread
    public void openCamera(final String cameraId) {
        postToCameraHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    if (camera != null) {
                        AccountSdkLog.error("You must close current camera before open a new camera.");
                        return;
                    }

                    if (TextUtils.isEmpty(cameraId)) {
                        AccountSdkLog.error("Camera id must not be null or empty on open camera.");
                        return;
                    }

                    // Reset so that readiness is announced anew for this camera.
                    previewPrepared = false;
                    camera = Camera.open(Integer.parseInt(cameraId));
                    // Looked up before the parameters are read, because getCameraParameters writes
                    // into openedCameraInfo.
                    openedCameraInfo = findCameraInfo(cameraId);

                    Camera.Parameters parameters = getCameraParameters();

                    // Success needs both a handle and readable parameters. Otherwise the failure
                    // path releases the partly opened camera and opens cameraLock.
                    if (camera != null && parameters != null) {
                        openedCameraInfo.updateParameters(parameters);
                        onCameraOpened(cameraId, camera);
                    } else {
                        AccountSdkLog.error("Failed to open camera for camera parameters is null.");
                        onOpenCameraFailed(CameraError.OPEN_CAMERA_ERROR);
                    }
                } catch (Exception e) {
                    AccountSdkLog.exception(e.toString(), e);
                    onOpenCameraFailed(CameraError.OPEN_CAMERA_ERROR);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. The camera's display orientation and the recorded display
     * rotation are set together, and a failure is only logged.
     */
    @Override
    public void setDisplayOrientation(int rotation) {
        if (camera == null) {
            AccountSdkLog.error("You must open camera before set display orientation.");
            return;
        }

        CameraInfoImpl openedCameraInfo = this.openedCameraInfo;
        try {
            camera.setDisplayOrientation(rotation);
            openedCameraInfo.setDisplayRotation(rotation);
        } catch (Exception e) {
            AccountSdkLog.error(e.getMessage());
        }
    }

    /**
     * Forwards the hardware shutter moment; takePicture installs it only when asked for a shutter.
     */
    private class ShutterCallback implements Camera.ShutterCallback {

        @Override
        public void onShutter() {
            notifyShutter();
        }
    }

    // 抓拍
    private class JpegPictureCallback implements Camera.PictureCallback {

        /**
         * Logs the time since takePictureStartTime together with the configured picture size, then
         * delivers the bytes and announces completion, in that order.
         */
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            AccountSdkLog.debug("It takes " +
                    (System.currentTimeMillis() - takePictureStartTime) + "ms to take picture("
                    + openedCameraInfo.getPictureSize() + ").");

            onPictureData(data);
            onAfterTakePicture();
        }
    }

    /**
     * Passes each frame to listeners, then hands the same buffer back to the camera. Without that
     * hand-back the three buffers from prepareStartPreview would be used up and frames would stop
     * arriving.
     */
    private class OnPreviewFrameListener implements Camera.PreviewCallback {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            onPreviewFrameData(data);
            camera.addCallbackBuffer(data);
        }
    }


    /**
     * Collects pending changes, where -1 or null means leave unchanged. Most setters record a
     * value only when it differs from what openedCameraInfo holds. apply writes every pending
     * value in one setParameters call, then updates openedCameraInfo and notifies listeners only
     * if that call succeeded.
     */
    public class ParametersEditorImpl implements BaseCamera.ParametersEditor {

        private FlashMode flashMode = null;
        private boolean flashImmediate;
        private FocusMode focusMode = null;
        private PreviewSize previewSize = null;
        private PictureSize pictureSize = null;
        /**
         * Because -1 marks a value as unset, a request for zoom, exposure compensation or JPEG
         * quality of -1 is ignored by applyParameters.
         */
        private int zoom = -1;
        private int previewFps = -1;
        private int exposureCompensation = -1;
        private Boolean oisEnabled = null;
        private int[] previewFpsRange = null;
        private int beautyLevel = -1;
        private Boolean videoStabilization = null;
        private Boolean lockOrientation = null;
        private int jpegQuality = -1;

        private ParametersEditorImpl() {
        }

        /**
         * Shared by setFlashMode, which passes immediate as true, and closeCamera, which passes
         * false. An unsupported mode is logged and skipped, and a mode equal to the info's default
         * flash mode isn't recorded. immediate decides whether apply announces the change.
         */
        private BaseCamera.ParametersEditor setFlash(FlashMode mode, boolean immediate) {
            if (camera == null) {
                AccountSdkLog.error("You must open camera before set flash mode.");
                return this;
            }
            CameraInfoImpl openedCameraInfo = BaseCameraImpl.this.openedCameraInfo;
            if (!CameraUtils.isSupported(mode, openedCameraInfo.getFlashModes())) {
                AccountSdkLog.warn("Flash mode [" + mode + "] is not supported.");
                return this;
            }

            FlashMode currentFlashMode = openedCameraInfo.getDefaultFlashMode();
            if (currentFlashMode == null || !currentFlashMode.equals(mode)) {
                flashMode = mode;
                flashImmediate = immediate;
            }

            return this;
        }

        /**
         * Copies every pending value onto freshly read parameters and writes them all in one call.
         * Returns false when the parameters can't be read or the write fails.
         */
        private boolean applyParameters() {
            Camera.Parameters params = getCameraParameters();
            if (params != null) {
                if (flashMode != null) {
                    params.setFlashMode(FlashMapping
                            .formatFlashMode(flashMode));
                }
                if (focusMode != null) {
                    params.setFocusMode(FocusMapping
                            .formatFocusMode(focusMode));
                }
                if (pictureSize != null) {
                    params.setPictureSize(pictureSize.width, pictureSize.height);
                    params.setPictureFormat(256);
                }
                if (previewSize != null) {
                    params.setPreviewSize(previewSize.width, previewSize.height);
                }
                if (zoom != -1) {
                    params.setZoom(zoom);
                }
                if (previewFps != -1) {
                    List<int[]> supportedPreviewFpsRanges = params.getSupportedPreviewFpsRange();
                    if (supportedPreviewFpsRanges != null && !supportedPreviewFpsRanges.isEmpty()) {
                        // use the first fixed range that matches the requested fps
                        for (int[] fpsRange : supportedPreviewFpsRanges) {
                            final int min = fpsRange[0], max = fpsRange[1];
                            // Only fixed ranges match. previewFps 30 matches only [30000, 30000],
                            // while [15000, 30000] is skipped; if no fixed range matches, the
                            // range stays as it was.
                            if (min == max && min == previewFps * 1000) {
                                params.setPreviewFpsRange(min, max);
                                break;
                            }
                        }
                    }
                }
                if (exposureCompensation != -1) {
                    params.setExposureCompensation(exposureCompensation);
                }
                if (oisEnabled != null) {
                    // Written under a custom key as 1 or 0.
                    int ois = oisEnabled ? 1 : 0;
                    params.set("meitu-ois-onoff", ois);
                }
                // Applied after the fps loop, so a pending explicit range overrides any range
                // chosen from previewFps.
                if (previewFpsRange != null && previewFpsRange.length == 2) {
                    params.setPreviewFpsRange(previewFpsRange[0], previewFpsRange[1]);
                }
                if (beautyLevel != -1) {
                    params.set("face-beauty", beautyLevel);
                }
                if (videoStabilization != null) {
                    params.setVideoStabilization(videoStabilization);
                }
                if (jpegQuality != -1) {
                    params.setJpegQuality(jpegQuality);
                }

                return setCameraParameters(params);
            }
            return false;
        }

        /**
         * On success, openedCameraInfo is updated and listeners are told about each value. On
         * failure each pending value is logged and INIT_CAMERA_PARAMETERS_ERROR is reported. The
         * orientation lock takes effect only on success, and only while openedCameraInfo exists.
         */
        @Override
        public boolean apply() {
            boolean hasSetParameters = applyParameters();
            CameraInfoImpl openedCameraInfo = BaseCameraImpl.this.openedCameraInfo;
            if (hasSetParameters) {
                if (openedCameraInfo != null) {
                    if (flashMode != null) {
                        openedCameraInfo.setFlashMode(flashMode);
                        // Flash changes are announced only when the mode came in with immediate
                        // set, so the flash-off done on close is applied silently.
                        if (flashImmediate) {
                            notifyFlashModeChanged(flashMode);
                        }
                        AccountSdkLog.debug("Set flash mode: " + flashMode);
                    }
                    if (focusMode != null) {
                        openedCameraInfo.setFocusMode(focusMode);
                        notifyFocusModeChanged(focusMode);
                        AccountSdkLog.debug("Set focus mode: " + focusMode);
                    }
                    if (previewSize != null) {
                        openedCameraInfo.setPreviewSize(previewSize);
                        previewSizeSet = true;
                        // Readiness is checked before the size change is announced, so listeners
                        // see the prepared notice before the preview-size notice.
                        startPreviewIfReady();
                        notifyPreviewSizeChanged(previewSize);
                        AccountSdkLog.debug("Set preview size: " + previewSize);
                    }
                    if (pictureSize != null) {
                        openedCameraInfo.setPictureSize(pictureSize);
                        notifyPictureSizeChanged(pictureSize);
                        AccountSdkLog.debug("Set picture size: " + pictureSize);
                    }
                    if (zoom != -1) {
                        openedCameraInfo.setZoomValue(zoom);
                        AccountSdkLog.debug("Set zoom value: " + zoom);
                    }
                    if (previewFps != -1) {
                        AccountSdkLog.debug("Set preview fps: " + previewFps);
                    }
                    if (exposureCompensation != -1) {
                        AccountSdkLog.debug("Set exposure value: " + exposureCompensation);
                    }
                    if (videoStabilization != null) {
                        AccountSdkLog.debug("Set video stabilization: " + videoStabilization);
                    }
                    if (lockOrientation != null) {
                        orientationLocked = lockOrientation;
                        AccountSdkLog.debug("Set orientation locked: " + lockOrientation);
                    }
                    if (jpegQuality != -1) {
                        AccountSdkLog.debug("Set jpeg quality: " + jpegQuality);
                    }
                }
            } else {

                if (flashMode != null) {
                    AccountSdkLog.error("Failed to set flash mode: " + flashMode);
                }
                if (focusMode != null) {
                    AccountSdkLog.error("Failed to set focus mode: " + focusMode);
                }
                if (previewSize != null) {
                    AccountSdkLog.error("Failed to set preview size: " + previewSize);
                }
                if (pictureSize != null) {
                    AccountSdkLog.error("Failed to set picture size: " + pictureSize);
                }
                if (zoom != -1) {
                    AccountSdkLog.error("Failed to set zoom value: " + zoom);
                }
                if (previewFps != -1) {
                    AccountSdkLog.error("Failed to set preview fps: " + previewFps);
                }
                if (exposureCompensation != -1) {
                    AccountSdkLog.error("Failed to set exposure value: " + exposureCompensation);
                }
                if (videoStabilization != null) {
                    AccountSdkLog.error("Failed Set video stabilization: " + videoStabilization);
                }
                if (jpegQuality != -1) {
                    AccountSdkLog.error("Failed to set jpeg quality: " + jpegQuality);
                }

                notifyCameraError(CameraError.INIT_CAMERA_PARAMETERS_ERROR);
            }

            return hasSetParameters;
        }

        /**
         * Records a value only when the device manufacturer matches a fixed name, compared
         * ignoring case, and the opened camera isn't back-facing; otherwise the call changes
         * nothing.
         */
        @Override
        public BaseCamera.ParametersEditor setOisEnabled(boolean enabled) {
            if (camera == null) {
                AccountSdkLog.error("You must open camera before setMeiosOisEnabled.");
                return this;
            }

            CameraInfoImpl cameraInfo = BaseCameraImpl.this.openedCameraInfo;
            if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER) &&
                    cameraInfo.getFacing() != Facing.BACK) {
                oisEnabled = enabled;
            }

            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setBeautyLevel(int level) {
            if (camera == null) {
                AccountSdkLog.error("You must open camera before setMeiosBeautyLevel.");
                return this;
            }

            // Nothing is recorded unless a camera is open and the manufacturer matches the same
            // fixed name.
            if (!"Meitu".equalsIgnoreCase(Build.MANUFACTURER)) {
                return this;
            }

            if (level >= 0) {
                return this;
            }

            beautyLevel = level;
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setFlashMode(FlashMode flashMode) {
            return setFlash(flashMode, true);
        }

        /**
         * An unsupported mode is logged and ignored. A running focus is stopped even when the mode
         * then equals the current one and isn't recorded.
         */
        @Override
        public BaseCamera.ParametersEditor setFocusMode(FocusMode mode) {
            if (camera == null) {
                AccountSdkLog.error("You must open camera before set focus mode.");
                return this;
            }

            CameraInfoImpl cameraInfo = BaseCameraImpl.this.openedCameraInfo;
            if (!CameraUtils.isSupported(mode, cameraInfo.getFocusModes())) {
                AccountSdkLog.warn("Focus mode [" + mode + "] is not supported.");
                return this;
            }

            if (autoFocusing) {
                camera.cancelAutoFocus();
                cancelFocus();
            }

            FocusMode currentFocusMode = cameraInfo.getFocusMode();
            if (currentFocusMode == null || !currentFocusMode.equals(mode)) {
                focusMode = mode;
            }

            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setZoom(int zoom) {
            if (camera == null) {
                AccountSdkLog.error("You must open camera before set zoom.");
                return this;
            }

            // A zoom equal to the recorded zoom isn't recorded, so apply neither writes it nor
            // logs it.
            if (openedCameraInfo.getZoom() != zoom) {
                this.zoom = zoom;
            }

            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setExposureCompensation(int value) {
            if (camera == null) {
                AccountSdkLog.error("You must open camera before set exposure compensation.");
                return this;
            }

            // Recorded without a range check. If the camera rejects the value, setParameters fails
            // and the whole apply with it.
            exposureCompensation = value;
            return this;
        }

        /**
         * The only setter that works without an open camera; the lock still takes effect only
         * through a successful apply.
         */
        @Override
        public BaseCamera.ParametersEditor setOrientationLocked(boolean locked) {
            lockOrientation = locked;
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setJpegQuality(int quality) {
            if (camera == null) {
                AccountSdkLog.error("You must open camera before set jpeg quality.");
                return this;
            }

            jpegQuality = quality;
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setPictureSize(PictureSize pictureSize) {
            if (camera == null) {
                AccountSdkLog.error("You must open camera before set picture size.");
                return this;
            }

            // A size equal to the recorded picture size isn't recorded, so apply then writes
            // neither the size nor the picture format.
            if (pictureSize != null) {
                CameraInfoImpl cameraInfo = BaseCameraImpl.this.openedCameraInfo;
                Size originPictureSize = cameraInfo.getPictureSize();
                if (originPictureSize == null || !originPictureSize.equals(pictureSize)) {
                    this.pictureSize = pictureSize;
                }
            } else {
                AccountSdkLog.error("Picture size must not be null.");
            }

            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setPreviewSize(PreviewSize previewSize) {
            // The null check comes before the camera check, the reverse of setPictureSize; either
            // failure is logged and nothing is recorded.
            if (previewSize == null) {
                AccountSdkLog.error("Preview size must not be null on set preview size.");
                return this;
            }

            if (camera == null) {
                AccountSdkLog.error("You must open camera before set preview size.");
                return this;
            }

            CameraInfoImpl cameraInfo = BaseCameraImpl.this.openedCameraInfo;
            Size originPreviewSize = cameraInfo.getPreviewSize();
            // A size equal to the one openedCameraInfo already holds isn't recorded, so apply then
            // leaves previewSizeSet as it was, and startPreview keeps refusing until some size has
            // been applied.
            if (originPreviewSize == null || !originPreviewSize.equals(previewSize)) {
                this.previewSize = previewSize;
            }

            return this;
        }
    }
}
