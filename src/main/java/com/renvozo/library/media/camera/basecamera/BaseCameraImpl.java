/*
 * Drives one device through the android.hardware.Camera API: opening, attaching a preview surface,
 * setting the preview size, starting and stopping preview, JPEG capture, focus and exposure
 * locking, parameter edits and closing. Device calls are handed to runOnCameraThread. A static
 * ConditionVariable, sCameraReady, controls who owns the device: openCamera with a timeout waits
 * on it and then closes it, and closing, releasing, eviction and failed opens open it again.
 * Preview readiness is tracked in stages by surfaceSet, previewSizeSet and previewStarted.
 * Parameter changes are read, changed and written under parametersLock, either by the
 * focusExposure helper or by CameraParametersEditor, which then copies the applied values into the
 * camera info. Results are reported through the inherited notify methods.
 */
package com.renvozo.library.media.camera.basecamera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.renvozo.library.media.MediaSettings;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.camera3a.FocusExposureInterface;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.MTCameraExtensionDevice;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.util.CameraUtils;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.annotation.CameraThread;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.media.renderarch.arch.statistics.StatisticsEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaseCameraImpl extends AbsBaseCamera implements BaseCamera.OnAutoFocusListener {

    /**
     * Guards each read-change-write of Camera.Parameters. readParameters takes this lock too. Java
     * monitors are reentrant, so the nested calls from setFocusLocked, applyFocusParams, onEvent
     * and applyParameterEdits do not deadlock. Holding the lock from read to write stops two edits
     * from overwriting each other's changes.
     */
    final Object parametersLock = new Object();
    /**
     * Per-instance log tag: "BaseCameraImpl" followed by the prefix given to the constructor. It
     * is also handed to CameraErrorCallback.
     */
    final String tag;
    /**
     * The open device, or null. It is volatile because the camera thread sets it while other
     * threads read it, for example in the null checks at the top of startPreview and
     * takeJpegPicture.
     */
    volatile Camera camera;
    long takePictureStartTime = 0;
    private final Object previewCallbackLock = new Object();
    private Context context;
    /**
     * Set by onStop and cleared by onStart. When it is set, the open paths release a freshly
     * opened device quietly instead of reporting a failure.
     */
    private volatile boolean stopped;
    /**
     * Set by onPause. While it is set, open, surface and start-preview failures skip
     * notifyOpenError. onResume and clearPausedFlag clear it.
     */
    private volatile boolean paused;
    /**
     * True from onFocusOptChanged until onAutoFocusStart, onAutoFocusCancel or onAutoFocusDone
     * runs. cancelPendingAutoFocus reads it to decide whether a running focus must be cancelled.
     */
    private boolean autoFocusing;
    private int displayRotation = 1;
    private SurfaceHolder previewHolder;
    private SurfaceTexture previewTexture;
    /**
     * Records whether preview buffers and PreviewFrameCallback are registered with the device.
     * init and unlockExposure change it under previewCallbackLock. It is reset before preview
     * starts and after it stops, so the next preview registers buffers again.
     */
    private volatile boolean previewCallbackAdded;
    /**
     * Mirrors the exposure lock. setMeteringLocked sets it only after the device accepted the
     * change; setFocusLocked sets it up front.
     */
    private boolean aeLocked = false;
    /**
     * The combined exposure and focus lock. While it is set, applyFocusParams and the editor write
     * FOCUS_MODE_AUTO (when supported) instead of any requested focus mode.
     */
    private boolean aeAfLocked = false;
    /**
     * Focus and exposure helper returned by getFocusExposure. Each of its methods reads, changes
     * and writes Camera.Parameters under parametersLock. It names this class as the auto-focus
     * listener.
     */
    private FocusExposureInterface focusExposure = new FocusExposureInterface() {
        // Fallback posted by setAutoFocusCallback. It reports success when the driver has not
        // answered within 3000 ms.
        private Runnable timeoutRunnable;

        // Converts each Area into a Camera.Area with the same rect and weight. A null or empty
        // list gives null, which the Camera API reads as leaving area choice to the driver.
        private List<Camera.Area> toCameraAreas(List<Area> areas) {
            if (areas == null || areas.isEmpty()) {
                return null;
            }
            List<Camera.Area> cameraAreas = new ArrayList<>();
            for (Area area : areas) {
                cameraAreas.add(new Camera.Area(area.rect, area.weight));
            }
            return cameraAreas;
        }

        // Removes the pending fallback from the camera handler, if there is one, and forgets it.
        // An older fallback then cannot fire after a newer request is made.
        private void cancelTimeout() {
            if (timeoutRunnable != null) {
                getCameraHandler().removeCallbacks(timeoutRunnable);
            }
            timeoutRunnable = null;
        }

        // The flags and the state notification change before the parameters are read, so they stay
        // changed even when the parameters are null and nothing reaches the device. Locking sets
        // the exposure lock and, when focus is supported, switches to FOCUS_MODE_AUTO, where the
        // lens moves only on an explicit autoFocus call.
        @Override
        public void setFocusLocked(final boolean isLocked) {
            synchronized (parametersLock) {
                aeAfLocked = isLocked;
                aeLocked = isLocked;
                notifyStateChanged(isLocked);
                final Camera.Parameters parameters = readParameters();
                final CameraInfo cameraInfo = getCameraInfo();
                if (parameters == null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed to set ae af for camera parameters is null.");
                    }
                    return;
                }
                parameters.setAutoExposureLock(isLocked);
                String focusMode;
                if (isLocked) {
                    if (cameraInfo.isFocusSupported()) {
                        focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                        parameters.setFocusMode(focusMode);
                    }
                } else {
                    // Unlocking writes back the focus mode held in the camera info, which the
                    // editor's apply updates. This replaces the AUTO mode written while the lock
                    // was held.
                    focusMode = cameraInfo.getFocusMode();
                    if (Logger.isEnabled()) {
                        Logger.info(tag, "ae af reset mode:" + focusMode);
                    }
                    parameters.setFocusMode(focusMode);
                }
                boolean result = applyParameters(parameters);
                if (Logger.isEnabled()) {
                    Logger.info(tag, "lock ae af, set value:" + isLocked + " result:" + result);
                }
            }
        }

        @Override
        public void resetFocus() {

        }

        @Override
        public BaseCamera.OnAutoFocusListener getAutoFocusListener() {
            return BaseCameraImpl.this;
        }

        // Starts a one-shot autoFocus and reports its result to callback. Any earlier fallback is
        // removed first, then a new one is posted that reports true after 3000 ms. A real driver
        // result cancels the fallback before being passed on. An open camera is required, because
        // camera is dereferenced directly.
        @Override
        public void setAutoFocusCallback(FocusExposureInterface.AutoFocusCallback callback) {
            cancelTimeout();
            final FocusExposureInterface.AutoFocusCallback outCallback = callback;
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.info(tag, "Execute custom autoFocus callback.");
                    }
                    outCallback.onAutoFocusResult(true);
                }
            };
            getCameraHandler().postDelayed(timeoutRunnable, 3000);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    cancelTimeout();
                    outCallback.onAutoFocusResult(success);
                }
            });
        }

        // Writes the focus and metering areas, and optionally a focus mode, in one setParameters
        // call; returns whether the device accepted them. Each area list is written only when its
        // supported flag is set, and an empty list clears areas to the driver default. The focus
        // mode changes only when setFocusMode is true and focusMode is non-empty.
        @Override
        public boolean applyFocusParams(boolean focusAreaSupported, boolean focusSupported,
                List<Area> focusRects, boolean meteringSupported, List<Area> meteringRects,
                boolean setFocusMode, String focusMode) {
            synchronized (parametersLock) {
                boolean result = false;
                Camera.Parameters parameters = readParameters();
                if (parameters == null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed to trigger auto focus for camera parameters is null.");
                    }
                    return result;
                }
                if (focusSupported) {
                    parameters.setFocusAreas(toCameraAreas(focusRects));
                }
                if (meteringSupported) {
                    parameters.setMeteringAreas(toCameraAreas(meteringRects));
                }
                //更新對焦模式
                if (setFocusMode && !TextUtils.isEmpty(focusMode)) {
                    if (Logger.isEnabled()) {
                        Logger.info(tag, "ae af updateFocusAndExposureParameters set mode:" + focusMode + " isLocked:" + aeAfLocked);
                    }
                    // While the combined lock is held, the requested mode is replaced by
                    // FOCUS_MODE_AUTO, or left untouched if auto focus is unsupported. This keeps
                    // the locked focus behaviour.
                    if (aeAfLocked) {
                        if (BaseCameraImpl.this.isAutoFocusSupported()) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                    } else {
                        parameters.setFocusMode(focusMode);
                    }
                }
                return applyParameters(parameters);
            }
        }

        // Calls cancelAutoFocus on the device, which stops any focus run in progress. An open
        // camera is required.
        @Override
        public void startFocus() {
            camera.cancelAutoFocus();
        }

        // Unlike setFocusLocked, aeLocked changes only when the parameters were applied, and the
        // focus mode is left untouched.
        @Override
        public void setMeteringLocked(final boolean isLocked) {
            synchronized (parametersLock) {
                Camera.Parameters parameters = readParameters();
                if (parameters == null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed to trigger auto focus for camera parameters is null.");
                    }
                    return;
                }
                parameters.setAutoExposureLock(isLocked);
                boolean result = applyParameters(parameters);
                if (Logger.isEnabled()) {
                    Logger.info(tag, "lockAE, set value:" + isLocked + " result:" + result);
                }
                if (result) {
                    aeLocked = isLocked;
                }
            }
        }

    };
    boolean pictureInProgress;
    private CameraInfo lastCameraInfo;
    /**
     * Preview readiness flags. surfaceSet: a texture or holder is attached. previewSizeSet: the
     * editor applied a preview size. previewStarted: tryStartPreviewIfReady has fired for the
     * current surface. previewing: runs from onPreviewStarted to onPreviewStopped. Closing resets
     * all four; eviction and clearing the surface reset some of them.
     */
    private boolean surfaceSet;
    private boolean previewSizeSet;
    private boolean previewStarted;
    private boolean previewing;
    /**
     * Shared error callback. It is registered after each successful open and removed before
     * release in closeCamera, and it holds this instance only through a weak reference.
     */
    private final Camera.ErrorCallback errorCallback;

    /**
     * Builds the tag and the error callback, then loads camera info for all cameras inside an
     * "init_camera_info" statistics step. The step also ends after a failed load, because
     * initCameraInfo catches its exceptions and reports them instead.
     */
    public BaseCameraImpl(String uniquePrefix, Context context) {
        super();
        this.tag = "BaseCameraImpl" + uniquePrefix;
        errorCallback = new CameraErrorCallback(tag, this);
        this.context = context;
        EventsStatisticsManager.getInstance().getCameraStatistics().startStep("init_camera_info");
        if (GlobalResource.Companion.getInstance().getConfig().isStatisticsEnabled()) {
            EventsStatisticsManager.getInstance().getCameraStatistics().recordCameraInfoInitialized(CameraInfoManager.isCameraInfo1Initialized());
        }
        initCameraInfo();
        EventsStatisticsManager.getInstance().getCameraStatistics().endStep("init_camera_info");

    }

    /**
     * Logs, then forwards to notifyCameraReady. Only tryStartPreview calls it, after preview has
     * stopped.
     */
    private void notifyPreviewPrepared() {
        if (Logger.isEnabled()) {
            Logger.info(tag, "Camera is prepared to start preview.");
        }

        notifyCameraReady();
    }

    /**
     * Runs on the camera thread right after release. It clears the device, resets the info, drops
     * currentCameraInfo, and clears every preview flag and both surfaces so the next open starts
     * from scratch. An unlock is announced only if the combined lock was active; then both lock
     * flags drop and notifyCameraOpening is sent.
     */
    @CameraThread
    private void onCameraClosed() {
        if (Logger.isEnabled()) {
            Logger.info(tag, "On camera closed.");
        }
        camera = null;
        getCameraInfo().reset();
        currentCameraInfo = null;
        surfaceSet = false;
        previewSizeSet = false;
        previewStarted = false;
        previewing = false;
        autoFocusing = false;
        previewHolder = null;
        previewTexture = null;
        if (aeAfLocked) {
            notifyStateChanged(false);
        }
        aeLocked = false;
        aeAfLocked = false;
        notifyCameraOpening();
    }

    /**
     * Forwards to notifyPreviewPaused once tryStartPreviewIfReady finds both a surface and a
     * preview size ready.
     */
    private void notifyPreviewPreparedCallback() {
        if (Logger.isEnabled()) {
            Logger.info(tag, "Camera is prepared to start preview.");
        }
        notifyPreviewPaused();
    }

    /**
     * Sets previewing, which stopPreview and takeJpegPicture both require, then notifies.
     */
    @CameraThread
    private void onPreviewStarted() {
        if (Logger.isEnabled()) {
            Logger.info(tag, "After camera start preview.");
        }
        previewing = true;
        notifyPreviewStarted();
    }

    @WorkerThread
    final void onTakePictureFailed() {
        if (Logger.isEnabled()) {
            Logger.info(tag, "On take picture failed.");
        }
        notifyPictureFailed();
    }

    /**
     * Ends any failed open. The error string, such as OPEN_CAMERA_TIMEOUT, is passed unchanged to
     * both notifications.
     */
    @CameraThread
    private void onOpenCameraFailed(@NonNull String error) {
        if (Logger.isEnabled()) {
            Logger.warn(tag, "Failed to open camera.");
        }
        // sCameraReady is reopened on every failure so the next open does not wait out its
        // timeout. The camera event is always sent; the open error is suppressed while paused.
        releaseOpenedCamera();
        notifyCameraEvent(error);
        if (paused) {
            return;
        }
        notifyOpenError(error);
    }

    /**
     * Reports the info chosen during open, which at this point is currentCameraInfo.
     */
    @CameraThread
    private void onCameraOpened(String cameraId, Camera camera) {
        if (Logger.isEnabled()) {
            Logger.info(tag, "Camera has been opened success.");
        }
        notifyCameraOpened(currentCameraInfo);
    }

    /**
     * Wraps the JPEG bytes in a PictureInfo and notifies, logging the time since
     * takePictureStartTime. If no camera info is current, for example after onCameraClosed, the
     * picture is dropped with only an error log.
     */
    @WorkerThread
    private void onJpegPictureTaken(@NonNull byte[] imageData) {
        if (Logger.isEnabled()) {
            Logger.info(tag, "On JPEG picture taken.");
        }
        CameraInfo2 cameraInfo = getCameraInfo();
        if (cameraInfo == null) {
            if (Logger.isEnabled()) {
                Logger.error(tag, "Opened camera info must not be null on jpeg picture taken.");
            }
            return;
        }
        long spend = System.currentTimeMillis() - takePictureStartTime;
        if (Logger.isEnabled()) {
            Logger.info(tag, "It takes " + spend + "ms to take picture(" + cameraInfo.toString() + ").");
        }

        assert cameraInfo.getAspectRatio() != null : "Preview ratio must not be null on jpeg picture taken.";

        PictureInfo pictureInfo = new PictureInfo();
        pictureInfo.data = imageData;
        notifyPictureSaved(pictureInfo);
    }

    /**
     * Writes the parameters to the device. Returns false when there is no camera, the parameters
     * are null, or setParameters throws, which the driver does for rejected values. On success it
     * copies the focus and metering areas into the current CameraInfo2 as new Rect objects, so
     * later changes to the Parameters do not alter the stored rects. Every caller in this class
     * holds parametersLock.
     */
    final boolean applyParameters(Camera.Parameters parameters) {
        if (camera == null || parameters == null) {
            return false;
        }
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            Logger.logThrowable(tag, e);
            return false;
        }
        try {
            List<Camera.Area> areas = parameters.getFocusAreas();
            if (currentCameraInfo != null && areas != null) {
                List<Rect> rectList = new ArrayList<>();
                for (Camera.Area area : areas) {
                    Rect rect = new Rect();
                    rect.set(area.rect);
                    rectList.add(rect);
                }
                ((CameraInfo2) currentCameraInfo).setFocusRects(rectList);
            }
            List<Camera.Area> meteringAreas = parameters.getMeteringAreas();
            if (currentCameraInfo != null && meteringAreas != null) {
                List<Rect> rectList = new ArrayList<>();
                for (Camera.Area area : meteringAreas) {
                    Rect rect = new Rect();
                    rect.set(area.rect);
                    rectList.add(rect);
                }
                ((CameraInfo2) currentCameraInfo).setMeteringRects(rectList);
            }
        } catch (Exception ignore) {
            // reading the areas back is best effort; the parameters were already applied
        }
        return true;
    }

    /**
     * Clears previewing and previewCallbackAdded, so a later init registers buffers again, then
     * notifies.
     */
    @CameraThread
    private void onPreviewStopped() {
        if (Logger.isEnabled()) {
            Logger.info(tag, "After camera stop preview.");
        }
        previewing = false;
        previewCallbackAdded = false;
        notifyAfterStopPreview();
    }

    /**
     * Frame dimensions come from the preview size that apply stored in the camera info. If none
     * was stored, the frame is dropped with an error log. For example, a 1280x720 size passes
     * data, 1280 and 720 to dispatchPreviewFrame.
     */
    @WorkerThread
    private void handlePreviewFrame(byte[] data) {
        CameraInfo info = getCameraInfo();
        Size previewSize = info == null ? null : info.getPreviewSize();
        if (previewSize != null) {
            dispatchPreviewFrame(data, previewSize.width, previewSize.height);
        } else {
            Logger.error(tag, "onPreviewFrame previewSize is null!! un call onPreviewFrame");
        }
    }

    /**
     * Runs after the JPEG bytes were delivered and forwards to notifyPictureStarted.
     */
    @WorkerThread
    final void onAfterTakePicture() {
        if (Logger.isEnabled()) {
            Logger.info(tag, "After take picture.");
        }
        boolean hasPictureInProgress = pictureInProgress;
        notifyPictureStarted();
    }

    /**
     * Runs on the camera thread just before Camera.startPreview. It resets previewCallbackAdded so
     * init registers fresh buffers and the preview callback whenever frame callbacks exist, then
     * notifies.
     */
    @CameraThread
    private void onBeforeStartPreview() {
        if (Logger.isEnabled()) {
            Logger.info(tag, "Before camera start preview.");
        }
        previewCallbackAdded = false;
        init();
        notifyPreviewStopped();
    }

    /**
     * Detaches the preview callback before the device stops, so frames stop being delivered before
     * stopPreview runs. An open camera is required.
     */
    @CameraThread
    private void onBeforeStopPreview() {
        if (Logger.isEnabled()) {
            Logger.info(tag, "Before camera stop preview.");
        }
        camera.setPreviewCallbackWithBuffer(null);
        notifyCameraReleased();
    }

    /**
     * Cancels any running auto focus before the capture, then notifies.
     */
    @WorkerThread
    final void onBeforeTakePicture() {
        if (Logger.isEnabled()) {
            Logger.info(tag, "Before take picture.");
        }
        cancelPendingAutoFocus();
        boolean hasPictureInProgress = pictureInProgress;
        notifyPictureCaptured();
    }

    /**
     * Acts only while autoFocusing is set. A failing cancelAutoFocus is logged, and
     * onAutoFocusDone still runs, so the flag is cleared and listeners hear that focus ended
     * either way.
     */
    private void cancelPendingAutoFocus() {
        if (autoFocusing) {
            try {
                camera.cancelAutoFocus();
            } catch (Exception e) {
                if (Logger.isEnabled()) {
                    Logger.errorWithThrowable(tag, "cancelAutoFocus", e);
                }
            }
            onAutoFocusDone();
        }
    }

    /**
     * Called after stopPreview. It fires notifyPreviewPrepared only when no surface is attached
     * and previewStarted is false, for example when the surface was cleared while preview was
     * running. Otherwise it does nothing.
     */
    private void tryStartPreview() {
        if (surfaceSet || previewStarted) {
            return;
        }
        notifyPreviewPrepared();
    }

    /**
     * Fires the prepared callback at most once per surface and size pair: it needs both surfaceSet
     * and previewSizeSet, then sets previewStarted. Trace: applying a preview size before any
     * surface sets only previewSizeSet and returns here. The later setPreviewTexture sets
     * surfaceSet, and that call fires.
     */
    private void tryStartPreviewIfReady() {
        if (!previewSizeSet || !surfaceSet || previewStarted) {
            return;
        }
        notifyPreviewPreparedCallback();
        previewStarted = true;
    }

    /**
     * Both frame-callback methods take previewCallbackLock, the lock init and unlockExposure hold
     * while checking hasFrameCallbacks. The check and the buffer change there therefore see a
     * consistent callback list.
     */
    @Override
    public boolean removeFrameCallback(final BaseCamera.FrameCallback frameCallback) {
        synchronized (previewCallbackLock) {
            if (Logger.isEnabled()) {
                Logger.info(tag, "removeOnPreviewFrameListener");
            }
            return super.removeFrameCallback(frameCallback);
        }
    }

    @Override
    public void addFrameCallback(final BaseCamera.FrameCallback frameCallback) {
        synchronized (previewCallbackLock) {
            if (Logger.isEnabled()) {
                Logger.info(tag, "addOnPreviewFrameListener");
            }
            super.addFrameCallback(frameCallback);
        }
    }

    /**
     * Handles errors forwarded by CameraErrorCallback. Only CAMERA_ERROR_EVICTED, where a
     * higher-priority client took the device, is acted on. The device is released, the surface and
     * size flags reset, sCameraReady opened so a waiting open can go ahead, and
     * INTERNAL_CAMERA_DISCONNECTED_ERROR reported. Other codes are only logged.
     */
    public void onCameraError(int error, Camera camera) {
        if (Logger.isEnabled()) {
            Logger.error(tag, "camera error: " + error);
        }

        switch (error) {
            case Camera.CAMERA_ERROR_EVICTED:
                try {
                    if (this.camera != null) {
                        this.camera.release();
                        this.camera = null;
                    }
                    previewHolder = null;
                    previewTexture = null;
                    surfaceSet = false;
                    previewSizeSet = false;
                    previewStarted = false;
                } catch (Exception e) {
                    if (Logger.isEnabled()) {
                        Logger.printThrowable(tag, e);
                    }
                }
                // Sits outside the try, so a release that throws still frees the next open.
                sCameraReady.open();
                notifyOpenInterError("INTERNAL_CAMERA_DISCONNECTED_ERROR");
                break;
        }
    }

    /**
     * Returns currentCameraInfo cast to CameraInfo2, or null when no camera info is current.
     */
    final CameraInfo2 getCameraInfo() {
        return (CameraInfo2) currentCameraInfo;
    }

    /**
     * Loads the info set once. If that fails, it clears the list and the front and back entries
     * and tries again. Only a second failure is reported, as FAILED_TO_GET_CAMERA_INFO.
     */
    private void initCameraInfo() {
        try {
            loadCameraInfoSet();
        } catch (Exception e1) {
            try {
                cameraInfoList.clear();
                frontCameraInfo = null;
                backCameraInfo = null;
                loadCameraInfoSet();
            } catch (Exception e2) {
                if (Logger.isEnabled()) {
                    Logger.logThrowable(tag, e2);
                }
                notifyOpenError("FAILED_TO_GET_CAMERA_INFO");
            }
        }
    }

    /**
     * Copies the camera list and the front and back entries from CameraInfoManager's set. A
     * CloneNotSupportedException propagates to initCameraInfo.
     */
    private void loadCameraInfoSet() throws CloneNotSupportedException {
        CameraInfoManager.CameraInfoSet cameraInfo1Set = CameraInfoManager.getCameraInfo1Set();
        setCameraInfoList(cameraInfo1Set.getCameraInfos());
        setFrontCameraInfo(cameraInfo1Set.getFrontCamera());
        setBackCameraInfo(cameraInfo1Set.getBackCamera());
    }

    /**
     * No wide-camera lookup is done, so callers get null for every facing.
     */
    @Override
    public String getAvailableWideCameraId(String facing) {
        return null;
    }

    @Override
    public MTCameraExtensionDevice getExtensionDevice(String cameraId) {
        return null;
    }

    /**
     * Has an empty body and does nothing for any input.
     */
    @Override
    public void setFocusAndExposureArea(int displayPointX, int displayPointY, Rect displayBounds, int previewWidth, int previewHeight, boolean isMirror, boolean swapXY) {
    }

    /**
     * False when no camera info is current; otherwise the info's focus-support flag. It decides
     * whether FOCUS_MODE_AUTO may be forced while the lock is held.
     */
    private boolean isAutoFocusSupported() {
        CameraOneInfo cameraInfo = getCameraInfo();
        if (cameraInfo == null) {
            return false;
        } else {
            return cameraInfo.isFocusSupported();
        }
    }

    /**
     * Attaches a SurfaceTexture as the preview target and requires an open camera. Passing null
     * detaches locally by clearing the stored texture, surfaceSet and previewStarted, without
     * calling the device. Passing the texture already attached does nothing.
     */
    @Override
    public void setPreviewTexture(SurfaceTexture previewTexture) {
        if (camera == null) {
            if (Logger.isEnabled()) {
                Logger.error(tag, "You must open camera before set surface.");
            }
            return;
        }
        if (previewTexture == null || previewTexture == this.previewTexture) {
            if (previewTexture == null) {
                if (Logger.isEnabled()) {
                    Logger.info(tag, "Clear camera preview surface.");
                }
                this.previewTexture = null;
                surfaceSet = false;
                previewStarted = false;
            }

            return;
        }
        // On success the texture is stored and tryStartPreviewIfReady may fire. A failing
        // setPreviewTexture reports SET_SURFACE_ERROR unless paused.
        try {
            if (Logger.isEnabled()) {
                Logger.info(tag, "Set camera preview surface.");
            }
            camera.setPreviewTexture(previewTexture);
            this.previewTexture = previewTexture;
            surfaceSet = true;
            tryStartPreviewIfReady();
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.errorWithThrowable(tag, "Failed to set preview surface texture.", e);
            }
            if (paused) {
                return;
            }
            notifyOpenError("SET_SURFACE_ERROR");
        }
    }

    @Override
    public int getCameraRotation() {
        return 1;
    }

    @Override
    public boolean hasCurrentCamera() {
        return camera != null;
    }

    @Override
    public boolean hasAvailableCamera(String facing) {
        return false;
    }

    /**
     * Sets one string parameter on the camera thread. The device is copied into camera1 first, so
     * the null check and getParameters use the same object even if a close runs in between. The
     * result of applyParameters is not checked.
     */
    @Override
    public void onEvent(final String key, final String value) {
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                Camera camera1 = camera;
                if (camera1 == null) {
                    return;
                }
                synchronized (parametersLock) {
                    Camera.Parameters parameters = camera1.getParameters();
                    if (parameters == null) {
                        return;
                    }
                    parameters.set(key, value);
                    applyParameters(parameters);
                }
            }
        });
    }

    /**
     * Makes the buffered preview callback match whether frame callbacks exist;
     * onBeforeStartPreview calls it. With callbacks and nothing registered, it sizes three buffers
     * from the preview size and format and installs PreviewFrameCallback. Without callbacks it
     * detaches. An open camera is required, and in the first case so is a preview size in
     * currentCameraInfo.
     */
    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void init() {
        synchronized (previewCallbackLock) {
            long startTime = System.currentTimeMillis();
            boolean hasFrameCallbacks = hasFrameCallbacks();
            if (Logger.isEnabled()) {
                Logger.info(tag,
                        "tryOpenPreviewCallbackWithBuffer hasOnPreviewFrameListener:" + hasFrameCallbacks + " mIsAddOnPreviewCallback:"
                                + previewCallbackAdded);
            }
            if (hasFrameCallbacks) {
                // Returning here stops repeated calls from queuing more buffers.
                if (previewCallbackAdded) {
                    if (Logger.isEnabled()) {
                        Logger.info(tag, "tryOpenPreviewCallbackWithBuffer mIsAddOnPreviewCallback was true");
                    }
                    return;
                }
                Camera.Parameters parameters = readParameters();
                if (parameters != null) {
                    if (Logger.isEnabled()) {
                        Logger.info(tag, "addOnPreviewFrameListener");
                    }
                    Size previewSize = currentCameraInfo.getPreviewSize();
                    int width = previewSize.width;
                    int height = previewSize.height;
                    int previewFormat = parameters.getPreviewFormat();
                    PixelFormat pixelFormat = new PixelFormat();
                    PixelFormat.getPixelFormatInfo(previewFormat, pixelFormat);
                    // Buffer size is width times height times bits per pixel, divided by 8. For
                    // the default NV21 format at 12 bits per pixel, 1280x720 gives 1280*720*12/8 =
                    // 1,382,400 bytes.
                    int bufferSize = width * height * pixelFormat.bitsPerPixel / 8;
                    // Three buffers give the driver spare ones while a frame is being dispatched.
                    // When none is queued, the Camera API drops frames until one is returned.
                    camera.addCallbackBuffer(new byte[bufferSize]);
                    camera.addCallbackBuffer(new byte[bufferSize]);
                    camera.addCallbackBuffer(new byte[bufferSize]);
                    // Frames arrive only in buffers queued with addCallbackBuffer, and
                    // PreviewFrameCallback re-queues each one after use.
                    camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback());
                    previewCallbackAdded = true;
                } else if (Logger.isEnabled()) {
                    Logger.error(tag, "Failed to set preview buffer and listener for camera parameters is null.");
                }
                if (Logger.isEnabled()) {
                    Logger.info(tag,
                            "tryOpenPreviewCallbackWithBuffer cost time:"
                                    + (System.currentTimeMillis() - startTime));
                }
            } else {
                if (Logger.isEnabled()) {
                    Logger.info(tag, "it's not need to set preview buffer , hasOnPreviewFrameListener is null");
                }
                camera.setPreviewCallbackWithBuffer(null);
                previewCallbackAdded = false;
            }
        }
    }

    /**
     * Clears the paused flag, so open, surface and preview failures are reported again.
     */
    @Override
    public void onResume() {
        paused = false;
    }

    /**
     * Requires previewing; otherwise it only logs. On the camera thread the order is: detach the
     * frame callback and notify, stop the device, clear previewing and previewCallbackAdded, then
     * call tryStartPreview. Any exception is logged; if the device stop throws, previewing stays
     * set.
     */
    @Override
    public void stopPreview() {
        if (!previewing) {
            if (Logger.isEnabled()) {
                Logger.error(tag, "You must start preview before stop preview.");
            }
            return;
        }
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onBeforeStopPreview();
                    camera.stopPreview();
                    if (Logger.isEnabled()) {
                        Logger.info(tag, "Stop preview.");
                    }
                    onPreviewStopped();

                    tryStartPreview();
                } catch (Exception e) {
                    if (Logger.isEnabled()) {
                        Logger.errorWithThrowable(tag, "Failed to stop preview: " + e.getMessage(), e);
                    }
                }
            }
        });
    }

    @Override
    public Camera.Parameters getParameters() {
        return readParameters();
    }

    /**
     * Returns fresh Parameters from the device. Returns null when there is no camera or after two
     * failed reads. Each successful read is also handed to the current camera info's
     * applyParameters. It takes parametersLock, so a read cannot fall between another caller's
     * read and write.
     */
    @Nullable
    public Camera.Parameters readParameters() {
        synchronized (parametersLock) {
            if (camera == null) {
                return null;
            } else {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    getCameraInfo().applyParameters(parameters);
                    return parameters;
                } catch (Exception e) {
                    try {
                        // retry once when the first read fails
                        Camera.Parameters parameters = camera.getParameters();
                        getCameraInfo().applyParameters(parameters);
                        return parameters;
                    } catch (Exception e2) {
                        if (Logger.isEnabled()) {
                            Logger.errorWithThrowable(BaseCameraImpl.this.tag, "Failed to get camera parameters for " + e2.getMessage(), e2);
                        }
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Requires an open camera. The rotation is recorded in the camera info only after the device
     * accepted it. A failure is logged and leaves the recorded rotation unchanged.
     */
    @Override
    public void setDisplayOrientation(int orientation) {
        if (camera == null) {
            if (Logger.isEnabled()) {
                Logger.error(tag, "You must open camera before set display orientation.");
            }
            return;
        }
        CameraOneInfo cameraInfo = getCameraInfo();
        assert cameraInfo != null : "Opened camera info must not be null on set display orientation.";
        try {
            camera.setDisplayOrientation(orientation);
            cameraInfo.setRotation(orientation);
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.errorWithThrowable(tag, e.getMessage(), e);
            }
        }
    }

    /**
     * Suppresses open and surface error reports until onResume or clearPausedFlag runs.
     */
    @Override
    public void onPause() {
        paused = true;
    }

    /**
     * Requires an open camera with preview running. The capture runs on the camera thread as a
     * PictureTakeTask, with rotation and rotateBeforeCapture copied into it.
     */
    @Override
    public void takeJpegPicture(int rotation, boolean rotateBeforeCapture) {
        if (camera == null || !previewing) {
            if (Logger.isEnabled()) {
                Logger.error(tag, "You must start preview before take picture.");
            }
            return;
        }
        PictureTakeTask task = new PictureTakeTask();
        task.cameraImpl = this;
        task.rotation = rotation;
        task.rotateBeforeCapture = rotateBeforeCapture;
        runOnCameraThread(task);
    }

    /**
     * As in the Camera2 core: clears the paused flag set by onPause.
     */
    @Override
    public void clearPausedFlag() {
        paused = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    /**
     * Sets stopped. With no device open, it also opens sCameraReady, so an openCamera call blocked
     * on it wakes at once, sees stopped and returns without opening.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        if (camera == null) {
            sCameraReady.open();
        }
    }

    /**
     * 如果camera没有opened，没有触发
     */
    @Override
    public void setPictureFormat(int displayRotation) {
        // Records the value as the display orientation in the camera info only. Nothing is sent to
        // the device.
        if (camera == null) {
            if (Logger.isEnabled()) {
                Logger.error(tag, "You must open camera before set display rotation.");
            }
            return;
        }
        CameraOneInfo cameraInfo = getCameraInfo();
        assert cameraInfo != null : "Opened camera info must not be null on set display rotation.";
        cameraInfo.setDisplayOrientation(displayRotation);
    }

    @Override
    public void setDisplayRotation(int rotation) {
        displayRotation = rotation;
    }

    @Override
    public void setZoomRatio(Float zoomRatio) {

    }

    @Override
    public FocusExposureInterface getFocusExposure() {
        return focusExposure;
    }

    /**
     * Each call returns a new editor with nothing set. The setters collect values and apply writes
     * them.
     */
    @Override
    public CameraParametersEditor editParameters() {
        return new CameraParametersEditor();
    }

    /**
     * Detaches the buffered preview callback once no frame callbacks remain; if any remain it only
     * logs. An open camera is required.
     */
    @Override
    public void unlockExposure() {
        synchronized (previewCallbackLock) {
            if (!hasFrameCallbacks()) {
                if (Logger.isEnabled()) {
                    Logger.info(tag, "tryClosePreviewCallbackWithBuffer");
                }
                camera.setPreviewCallbackWithBuffer(null);
                previewCallbackAdded = false;
            } else {
                if (Logger.isEnabled()) {
                    Logger.info(tag, "tryClosePreviewCallbackWithBuffer failed, it also has other preview frame listeners");
                }
            }
        }
    }

    /**
     * Ignored when no camera is open. Otherwise clears autoFocusing before notifying, as
     * onAutoFocusCancel does.
     */
    @Override
    public void onAutoFocusStart() {
        if (camera == null) {
            return;
        }
        autoFocusing = false;
        if (Logger.isEnabled()) {
            Logger.info(tag, "Auto focus success.");
        }
        notifyAutoFocusStart();
    }

    /**
     * Checks for a camera, a surface and a preview size on the calling thread, and reports
     * INTERNAL_START_PREVIEW_ERROR for the first one missing. The start itself runs on the camera
     * thread and ends the "wait_start_preview" statistics step that openCamera began.
     */
    @Override
    public void startPreview() {
        if (camera == null) {
            if (Logger.isEnabled()) {
                Logger.error(tag, "You must open camera before start preview.");
            }
            notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
            return;
        }
        if (!surfaceSet) {
            if (Logger.isEnabled()) {
                Logger.error(tag, "You must set surface before start preview.");
            }
            notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
            return;
        }
        if (!previewSizeSet) {
            if (Logger.isEnabled()) {
                Logger.error(tag, "You must set preview size before start preview.");
            }
            notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
            return;
        }
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    EventsStatisticsManager.getInstance().getCameraStatistics().endStep("wait_start_preview");
                    EventsStatisticsManager.getInstance().getCameraStatistics().startStep("start_preview");
                    // Checked again because a close may run on the camera thread between posting
                    // and running.
                    if (camera == null) {
                        notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
                        return;
                    }
                    // Runs init before the device starts, so buffered frame delivery is in place
                    // from the first frame.
                    onBeforeStartPreview();
                    try {
                        camera.startPreview();
                    } catch (Exception e) {
                        // retry once
                        camera.startPreview();
                    }
                    if (Logger.isEnabled()) {
                        Logger.info(tag, "Start preview.");
                    }
                    onPreviewStarted();
                } catch (Exception e) {
                    // While paused, the failure is reported as INTERNAL_START_PREVIEW_ERROR
                    // instead of START_PREVIEW_ERROR, and the exception is neither logged nor
                    // reported online.
                    if (paused) {
                        notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
                        return;
                    }
                    e.printStackTrace();
                    if (Logger.isEnabled()) {
                        Logger.errorWithThrowable(tag, "Failed to start preview.", e);
                    }
                    OnlineLogHelper.reportException(e);
                    notifyOpenError("START_PREVIEW_ERROR");
                }
            }
        });
    }

    /**
     * Requires an open camera. On the calling thread, a running auto focus is cancelled and an
     * active torch is switched off. The device is then released on the camera thread.
     */
    @Override
    public void closeCamera() {
        if (camera == null) {
            if (Logger.isEnabled()) {
                Logger.error(tag, "You must open camera before close it.");
            }
            return;
        }
        cancelPendingAutoFocus();
        // turn the torch off before releasing the camera
        if ("torch".equals(currentCameraInfo.getFlashMode())
                && CameraUtils.isSupported("off", currentCameraInfo.getSupportedFlashModes())) {
            // persist is false here, so apply records the flash mode in the info without calling
            // notifyFlashModeChanged.
            editParameters().setFlashModeInternal("off", false).apply();
        }
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    try {
                        // The error callback is removed before release, so no error from the
                        // device being released is forwarded.
                        camera.setErrorCallback(null);
                        camera.release();
                        onCameraClosed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // In finally, so the next open is freed even when release throws. If
                        // camera was already null by the time this runs, nothing here runs and
                        // sCameraReady is not opened.
                        sCameraReady.open();
                    }
                }
            }
        });
    }

    /**
     * Ignored when no camera is open. Otherwise clears autoFocusing, logs the failure and
     * notifies.
     */
    @Override
    public void onAutoFocusCancel() {
        if (camera == null) {
            return;
        }
        autoFocusing = false;
        if (Logger.isEnabled()) {
            Logger.error(tag, "Failed to auto focus.");
        }
        notifyAutoFocusCancel();
    }

    /**
     * Marks a focus run as started, so cancelPendingAutoFocus will cancel it, then forwards the
     * operation type.
     */
    @Override
    public void onFocusOptChanged(@MTCamera.FocusOptType int focusOptType) {
        if (Logger.isEnabled()) {
            Logger.info(tag, "Start auto focus.");
        }
        autoFocusing = true;
        notifyFocusOptChanged(focusOptType);
    }

    /**
     * Clears autoFocusing unconditionally, including when called from cancelPendingAutoFocus.
     */
    @Override
    public void onAutoFocusDone() {
        if (Logger.isEnabled()) {
            Logger.info(tag, "Cancel auto focus.");
        }
        autoFocusing = false;
        notifyAutoFocusDone();
    }

    /**
     * Same flow as setPreviewTexture, for a SurfaceHolder. Null detaches locally and the holder
     * already attached is ignored. Success may fire tryStartPreviewIfReady, and a failure reports
     * SET_SURFACE_ERROR unless paused.
     */
    @Override
    @CameraThread
    public void setPreviewDisplay(final SurfaceHolder holder) {
        if (camera == null) {
            if (Logger.isEnabled()) {
                Logger.error(tag, "You must open camera before set surface.");
            }
            return;
        }
        if (holder == null || holder == previewHolder) {
            if (holder == null) {
                previewHolder = null;
                surfaceSet = false;
                previewStarted = false;
            }

            return;
        }
        try {
            if (Logger.isEnabled()) {
                Logger.info(tag, "Set camera preview surface.");
            }
            camera.setPreviewDisplay(holder);

            previewHolder = holder;
            surfaceSet = true;
            tryStartPreviewIfReady();
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.errorWithThrowable(tag, "Failed to set preview surface holder.", e);
            }
            if (paused) {
                return;
            }
            notifyOpenError("SET_SURFACE_ERROR");
        }
    }

    /**
     * On the camera thread, waits up to timeout milliseconds on sCameraReady, then takes it and
     * opens. Trace: if the previous camera closes 200 ms into a 3000 ms timeout, block returns
     * true, close() takes the device slot, the 200 ms wait is logged, and openCamera(cameraId)
     * follows.
     */
    @MainThread
    @Override
    public void openCamera(final String cameraId, final long timeout) {
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                final long start = System.currentTimeMillis();
                ConditionVariable cameraReady = sCameraReady;
                // block returns true once sCameraReady is open and leaves it open. The close below
                // is what makes the next waiter block.
                boolean timedOut = !cameraReady.block(timeout);
                // A stop ends the open quietly only when the wait succeeded. A timeout is reported
                // as OPEN_CAMERA_TIMEOUT even when stopped.
                if (stopped && !timedOut) {
                    return;
                }
                if (timedOut) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Open camera timeout.");
                    }
                    onOpenCameraFailed("OPEN_CAMERA_TIMEOUT");
                    return;
                }

                // Closed before the open is posted, so a second timed open waits until this device
                // is closed, released or fails.
                cameraReady.close();
                long spend = System.currentTimeMillis() - start;
                if (spend > 0) {
                    if (Logger.isEnabled()) {
                        Logger.warn(tag, "It takes " + spend + "ms to close previous camera.");
                    }
                }
                // Posts a second runnable to the camera thread rather than opening inline.
                openCamera(cameraId);
            }
        });

    }

    /**
     * Opens the device with Camera.open, parsing cameraId as an integer index. It is ignored when
     * a camera is already open or the id is empty. On success it registers the error callback and
     * reports through onCameraOpened. When the parameters are null or an exception occurs, the
     * device is released; the method then stays silent if stopped, or reports OPEN_CAMERA_ERROR or
     * OPEN_CAMERA_EXCEPTION. A non-numeric id throws NumberFormatException and takes the exception
     * path.
     */
    @MainThread
    @Override
    public void openCamera(final String cameraId) {
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    EventsStatisticsManager.getInstance().getCameraStatistics().endStep("build_to_open");
                    EventsStatisticsManager.getInstance().getCameraStatistics().startStep("open_camera_device");
                    if (camera != null) {
                        if (Logger.isEnabled()) {
                            Logger.error(tag, "You must close current camera before open a new camera.");
                        }
                        return;
                    }
                    if (TextUtils.isEmpty(cameraId)) {
                        if (Logger.isEnabled()) {
                            Logger.error(tag, "Camera id must not be null or empty on open camera.");
                        }
                        return;
                    }

                    previewStarted = false;
                    try {
                        if (Logger.isEnabled()) {
                            Logger.error(tag, "call openCamera");
                        }
                        // A first failure is retried once. A second failure propagates to the
                        // outer catch.
                        camera = Camera.open(Integer.parseInt(cameraId));
                    } catch (Exception e) {
                        if (Logger.isEnabled()) {
                            Logger.errorWithThrowable(tag, "retry call openCamera ", e);
                        }
                        camera = Camera.open(Integer.parseInt(cameraId));
                    }
                    currentCameraInfo = getCameraInfo(cameraId);
                    // When the newly chosen info differs from the previous one, resetZoom is
                    // called on the previous one.
                    if (lastCameraInfo != null && currentCameraInfo != lastCameraInfo) {
                        ((CameraInfo2) lastCameraInfo).resetZoom();
                    }
                    lastCameraInfo = currentCameraInfo;
                    // Reading the parameters also checks that the device responds; null here
                    // counts as an open failure.
                    final Camera.Parameters parameters = readParameters();
                    if (camera == null || parameters == null) {
                        if (Logger.isEnabled()) {
                            Logger.error(tag, "Failed to open camera for camera parameters is null.");
                        }

                        if (stopped) {
                            releaseOpenedCamera();
                            return;
                        }
                        onOpenCameraFailed("OPEN_CAMERA_ERROR");
                        return;
                    }
                    // Registered only after the parameters were read successfully. The
                    // "open_camera_device" step then ends and "wait_start_preview" begins, which
                    // startPreview later ends.
                    camera.setErrorCallback(errorCallback);
                    EventsStatisticsManager.getInstance().getCameraStatistics().endStep("open_camera_device");
                    EventsStatisticsManager.getInstance().getCameraStatistics().startStep("wait_start_preview");
                    onCameraOpened(cameraId, camera);
                } catch (Exception e) {
                    if (Logger.isEnabled()) {
                        Logger.errorWithThrowable(tag, "Failed to open camera for " + e.getMessage(), e);
                    }

                    // After a stop, the device is released and sCameraReady opened, with no error
                    // report.
                    if (stopped) {
                        releaseOpenedCamera();
                        return;
                    }
                    OnlineLogHelper.reportException(e);
                    onOpenCameraFailed("OPEN_CAMERA_EXCEPTION");
                }
            }
        });
    }

    @Override
    public void setFocusArea(int x, int y, Rect displayRect, int areaWidth, int areaHeight, boolean onlyZoom) {
    }

    /** Releases the device, if one was opened, and reopens sCameraReady for the next open. */
    private void releaseOpenedCamera() {
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sCameraReady.open();
    }

    /**
     * Forwards the device's shutter moment to notifyShutter.
     */
    class ShutterCallbackImpl implements Camera.ShutterCallback {

        @Override
        public void onShutter() {
            notifyShutter();
        }
    }

    /**
     * Passes each frame to handlePreviewFrame, then returns the same array to the driver's queue.
     * Without that return, the queue empties after the three buffers from init and delivery stops.
     */
    private class PreviewFrameCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            handlePreviewFrame(data);
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * JPEG callback. It delivers the bytes first, then signals the end of the capture.
     */
    class PictureCallbackImpl implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            onJpegPictureTaken(data);
            onAfterTakePicture();
        }
    }

    /**
     * Collects a batch of parameter changes. A null field, or -1 for zoomValue and beautyLevel,
     * means "leave unchanged". Most setters require an open camera and check the value against the
     * camera info, dropping invalid values with a log. apply writes everything in one
     * setParameters call and, only on success, copies the values into the camera info and sends
     * change notifications.
     */
    public class CameraParametersEditor implements BaseCamera.ParametersEditor {

        private String flashMode = null;
        private boolean flashPersist;
        private String focusMode = null;
        private PreviewSize previewSize = null;
        private PictureSize pictureSize = null;
        private float zoomValue = -1;
        private Float maxZoom = null;
        private int[] previewFpsRange = null;
        private Integer exposureCompensation = null;
        private Boolean oisEnabled = null;
        private int[] fpsRange = null;
        private int beautyLevel = -1;
        private Boolean videoStabilization = null;
        private Boolean zslEnabled = null;
        private Boolean zsdEnabled = null;

        private CameraParametersEditor() {
        }

        /**
         * Maps a zoom factor to an index in the device's zoom ratio list, whose entries are
         * ascending percentages (100 means 1.0x). The factor is truncated to a percentage, so 1.5
         * becomes 150. An exact match returns its index; otherwise the next larger ratio is used,
         * clamped to the last entry. A null or empty list gives 0.
         */
        private int zoomIndex(float zoomValue, List<Integer> zoomList) {
            if (zoomList == null || zoomList.isEmpty()) {
                return 0;
            }
            //如果找到对应缩放比
            int zoom = (int) (zoomValue * 100);
            // With ratios [100, 120, 150, 200], 1.5 becomes 150 and is found at index 2.
            int index = Collections.binarySearch(zoomList, zoom);
            if (index >= 0) {
                return index;
            }
            //没有找到对应缩放比
            index = -index - 1;
            if (index == zoomList.size()) {
                index--;
            }
            return index;
        }

        /**
         * Checks and records a flash mode. persist decides whether apply calls
         * notifyFlashModeChanged: setFlashMode passes true and closeCamera passes false. An
         * unsupported mode, or no open camera, leaves the editor unchanged.
         */
        private BaseCamera.ParametersEditor setFlashModeInternal(String flashMode, boolean persist) {
            if (camera == null) {
                if (Logger.isEnabled()) {
                    Logger.error(tag, "You must open camera before set flash mode.");
                }
                return this;
            }

            CameraInfo2 cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on set flash mode.";

            if (!CameraUtils.isSupported(flashMode, cameraInfo.getSupportedFlashModes())) {
                if (Logger.isEnabled()) {
                    Logger.warn(tag, "Flash mode [" + flashMode + "] is not supported.");
                }
                return this;
            }
            cameraInfo.getFlashMode();
            this.flashMode = flashMode;
            this.flashPersist = persist;
            return this;
        }

        /**
         * Under parametersLock, reads fresh parameters, applies every recorded edit, and writes
         * them in one applyParameters call. Returns false when the parameters cannot be read. JPEG
         * quality 100 and recordingHint false are written on every apply, whatever was edited.
         */
        private boolean applyParameterEdits() {
            synchronized (parametersLock) {
                Camera.Parameters parameters = readParameters();
                if (parameters != null) {
                    if (flashMode != null) {
                        parameters.setFlashMode(flashMode);
                    }
                    if (focusMode != null) {
                        if (Logger.isEnabled()) {
                            Logger.info(tag, "ae af updateParameters set mode:" + focusMode + " isLocked:" + aeAfLocked);
                        }
                        // Same rule as applyFocusParams: while the combined lock is held, the
                        // requested mode is not written, and FOCUS_MODE_AUTO is forced if
                        // supported. apply still records the requested mode in the info.
                        if (aeAfLocked) {
                            if (isAutoFocusSupported()) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            }
                        } else {
                            parameters.setFocusMode(focusMode.toString());
                        }
                    }
                    // A picture size also sets the capture format to JPEG and records the size in
                    // the take-picture statistics.
                    if (pictureSize != null) {
                        StatisticsEvent takePictureStatistics = EventsStatisticsManager.getInstance().getTakePictureEvent();
                        takePictureStatistics.recordPictureSize(pictureSize.width, pictureSize.height);
                        parameters.setPictureSize(pictureSize.width, pictureSize.height);
                        parameters.setPictureFormat(ImageFormat.JPEG);
                    }
                    if (previewSize != null) {
                        parameters.setPreviewSize(previewSize.width, previewSize.height);
                    }
                    // zoomValue is a factor, but the device takes an index into its ratio list,
                    // which zoomIndex finds.
                    if (zoomValue != -1) {
                        parameters.setZoom(zoomIndex(zoomValue, getCameraInfo().getZoomRatios()));
                    }
                    if (maxZoom != null) {
                        ((CameraInfo2) currentCameraInfo).setMaxZoomUserLimit(maxZoom);
                    }
                    // The Camera API expects frame rates scaled by 1000, for example {15000,
                    // 30000} for 15 to 30 fps. The two entries are passed through as given.
                    if (previewFpsRange != null) {
                        parameters.setPreviewFpsRange(previewFpsRange[0], previewFpsRange[1]);
                    }
                    if (exposureCompensation != null) {
                        parameters.setExposureCompensation(exposureCompensation);
                    }

                    // Written as an integer, 1 or 0. It is set only when setAutoExposureLock
                    // accepted a value.
                    if (oisEnabled != null) {
                        parameters.set("meitu-ois-onoff", oisEnabled ? 1 : 0);
                    }
                    if (fpsRange != null && fpsRange.length == 2) {
                        parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                    }
                    // Written as an integer. It is set only when setPreviewFormat accepted a
                    // non-negative level.
                    if (beautyLevel != -1) {
                        parameters.set("face-beauty", beautyLevel);
                    }
                    if (videoStabilization != null) {
                        parameters.setVideoStabilization(videoStabilization);
                    }
                    parameters.setJpegQuality(100);
                    parameters.setRecordingHint(false);
                    // ZSL changes only when the driver lists zsl-values and reports
                    // zsl-hdr-supported as "true". Even then it changes only when the current zsl
                    // value is the opposite and the wanted value appears in zsl-values. Example:
                    // zslEnabled true, zsl "off" and values "off,on" sets "on"; if zsl is already
                    // "on", nothing is written.
                    if (zslEnabled != null) {
                        String zslValues = parameters.get("zsl-values");
                        String zslHdrSuppotred = parameters.get("zsl-hdr-supported");
                        if (zslValues != null && "true".equals(zslHdrSuppotred)) {
                            if (zslEnabled) {
                                if ("off".equals(parameters.get("zsl"))) {
                                    if (zslValues.contains("on")) {
                                        parameters.set("zsl", "on");
                                        if (Logger.isEnabled()) {
                                            Logger.info(tag, "turn on zsl");
                                        }
                                    }
                                }
                            } else {
                                if ("on".equals(parameters.get("zsl"))) {
                                    if (zslValues.contains("off")) {
                                        parameters.set("zsl", "off");
                                        if (Logger.isEnabled()) {
                                            Logger.info(tag, "turn off zsl");
                                        }
                                    }
                                }
                            }
                        } else {
                            if (Logger.isEnabled()) {
                                Logger.info(tag, "turn off zsl, not support");
                            }
                        }
                    }
                    // Same pattern for zsd-mode, without the HDR check. A change needs
                    // zsd-mode-values to contain the target and the current value to be its
                    // opposite.
                    if (zsdEnabled != null) {
                        String zsdValues = parameters.get("zsd-mode-values");
                        if (zsdValues != null) {
                            if (zsdEnabled) {
                                if (zsdValues.contains("on")) {
                                    if ("off".equals(parameters.get("zsd-mode"))) {
                                        parameters.set("zsd-mode", "on");
                                        if (Logger.isEnabled()) {
                                            Logger.info(tag, "turn on zsd");
                                        }
                                    }
                                }
                            } else {
                                if (zsdValues.contains("off")) {
                                    if ("on".equals(parameters.get("zsd-mode"))) {
                                        parameters.set("zsd-mode", "off");
                                        if (Logger.isEnabled()) {
                                            Logger.info(tag, "turn off zsd");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // When MediaSettings prefers 50 Hz, antibanding is switched to "50hz" only if
                    // it is not already set and the device lists it. Otherwise the device value is
                    // left alone.
                    if (MediaSettings.prefers50HzAntibanding()) {
                        if (!"50hz".equals(parameters.getAntibanding())) {
                            List<String> antiBandings = parameters.getSupportedAntibanding();
                            if (antiBandings != null && antiBandings.size() > 0 && antiBandings.contains("50hz")) {
                                parameters.setAntibanding("50hz");
                            }
                        }
                    }
                    return applyParameters(parameters);
                }
                return false;
            }
        }

        /**
         * Records a beauty level for apply. It is ignored without an open camera, when
         * Build.MANUFACTURER does not match a fixed name (ignoring case), or for negative levels.
         */
        @Override
        public BaseCamera.ParametersEditor setPreviewFormat(int meiosBeautyLevel) {
            if (camera == null) {
                if (Logger.isEnabled()) {
                    Logger.error(tag, "You must open camera before setMeiosBeautyLevel.");
                }
                return this;
            }
            if (!"Meitu".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                return this;
            }
            if (meiosBeautyLevel < 0) {
                return this;
            }
            this.beautyLevel = meiosBeautyLevel;
            return this;
        }

        /**
         * Stores its argument as oisEnabled for apply. It does so only for the manufacturer that
         * setPreviewFormat checks, and only when the info's facing is not "BACK_FACING".
         */
        @Override
        public BaseCamera.ParametersEditor setAutoExposureLock(boolean oisEnabled) {
            if (camera == null) {
                if (Logger.isEnabled()) {
                    Logger.error(tag, "You must open camera before setMeiosOisEnabled.");
                }
                return this;
            }
            CameraOneInfo cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on setMeiosOisEnabled";
            if (!("Meitu".equalsIgnoreCase(android.os.Build.MANUFACTURER))) {
                return this;
            }
            if ("BACK_FACING".equals(cameraInfo.getFacing())) {
                return this;
            }
            this.oisEnabled = oisEnabled;
            return this;
        }

        /**
         * Accepts a compensation step only if the camera supports exposure and the value lies
         * within the info's minimum and maximum, inclusive. With a range of -12 to 12, 13 is
         * silently ignored while 12 is recorded.
         */
        @Override
        public BaseCamera.ParametersEditor setExposure(int compensation) {
            if (camera == null) {
                if (Logger.isEnabled()) {
                    Logger.error(tag, "You must open camera before set Exposure value.");
                }
                return this;
            }
            CameraOneInfo cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on Exposure value";
            if (!cameraInfo.isExposureSupported()) {
                return this;
            }

            if (compensation > cameraInfo.getMaxExposureCompensation()) {
                return this;
            }

            if (compensation < cameraInfo.getMinExposureCompensation()) {
                return this;
            }
            this.exposureCompensation = compensation;
            return this;
        }

        /**
         * Clamps to the info's zoom range instead of rejecting. With min 1.0 and max 4.0, 0.5
         * becomes 1.0 and 6.0 becomes 4.0, each with a warning. zoomIndex later turns the factor
         * into a device index.
         */
        @Override
        public BaseCamera.ParametersEditor setZoom(float zoom) {
            if (Logger.isEnabled()) {
                Logger.info(tag, "setZoom : " + zoom);
            }
            if (camera == null) {
                if (Logger.isEnabled()) {
                    Logger.error(tag, "You must open camera before set zoom.");
                }
                return this;
            }
            CameraOneInfo cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on set zoom";
            if (zoom < cameraInfo.getMinZoom()) {
                if (Logger.isEnabled()) {
                    Logger.warn(tag, "The value must be greater than or equal the minimum zoom value.");
                }
                zoom = cameraInfo.getMinZoom();
            }
            if (zoom > cameraInfo.getMaxZoom()) {
                if (Logger.isEnabled()) {
                    Logger.warn(tag, "The value must be less than or equal the maximum zoom value.");
                }
                zoom = cameraInfo.getMaxZoom();
            }
            this.zoomValue = zoom;
            return this;
        }

        /**
         * Requires an open camera and a non-null size. The size is not checked against a supported
         * list here.
         */
        @Override
        public BaseCamera.ParametersEditor setPictureSize(PictureSize size) {
            if (camera == null) {
                if (Logger.isEnabled()) {
                    Logger.error(tag, "You must open camera before set picture size.");
                }
                return this;
            }
            if (size == null) {
                if (Logger.isEnabled()) {
                    Logger.error(tag, "Picture size must not be null.");
                }
                return this;
            }
            CameraInfo2 cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on set picture size";

            String desc = cameraInfo.toString();
            this.pictureSize = size;
            return this;
        }

        /**
         * Stores its argument as zsdEnabled, which apply uses for zsd-mode.
         */
        @Override
        public BaseCamera.ParametersEditor setVideoStabilization(Boolean zsdEnabled) {
            this.zsdEnabled = zsdEnabled;
            return this;
        }

        /**
         * Accepts only modes the info lists as supported. A running auto focus is cancelled here,
         * when the mode is recorded, not when apply runs.
         */
        @Override
        public BaseCamera.ParametersEditor setFocusMode(String mode) {
            if (camera == null) {
                if (Logger.isEnabled()) {
                    Logger.error(tag, "You must open camera before set focus mode.");
                }
                return this;
            }

            CameraInfo2 cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on set focus mode.";

            if (!CameraUtils.isSupported(mode, cameraInfo.getSupportedFocusModes())) {
                if (Logger.isEnabled()) {
                    Logger.warn(tag, "Focus mode [" + mode + "] is not supported.");
                }
                return this;
            }
            cancelPendingAutoFocus();
            cameraInfo.getFocusMode();
            this.focusMode = mode;
            return this;
        }

        /**
         * Only records the size. It counts toward starting preview once apply succeeds and sets
         * previewSizeSet.
         */
        @Override
        public BaseCamera.ParametersEditor setPreviewSize(PreviewSize size) {
            if (size == null) {
                if (Logger.isEnabled()) {
                    Logger.error(tag, "Preview size must not be null on set preview size.");
                }
                return this;
            }

            if (camera == null) {
                if (Logger.isEnabled()) {
                    Logger.error(tag, "You must open camera before set preview size.");
                }
                return this;
            }

            CameraInfo2 cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on set preview size.";
            cameraInfo.getPreviewSize();
            this.previewSize = size;
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setFlashMode(String flashMode) {
            setFlashModeInternal(flashMode, true);
            return this;
        }

        /**
         * Checks only for an open camera. apply uses the array as {min, max}.
         */
        @Override
        public BaseCamera.ParametersEditor setPreviewFpsRange(int[] fpsRange) {
            if (Logger.isEnabled()) {
                Logger.info(tag, "setPreviewFps : " + Arrays.toString(fpsRange));
            }
            if (camera == null) {
                if (Logger.isEnabled()) {
                    Logger.error(tag, "You must open camera before setPreviewFps.");
                }
                return this;
            }

            this.previewFpsRange = fpsRange;
            return this;
        }

        /**
         * Stores its argument as zslEnabled, which the zsl block in applyParameterEdits uses.
         */
        @Override
        public BaseCamera.ParametersEditor setAutoWhiteBalanceLock(Boolean zslEnabled) {
            this.zslEnabled = zslEnabled;
            return this;
        }

        /**
         * Writes the edits, then, only on success and with a current info, copies each set value
         * into the info and notifies. A preview size sets previewSizeSet and may fire
         * tryStartPreviewIfReady. A focus mode triggers notifyCameraParamChanged. A flash mode
         * notifies only when persistent. On failure each attempted value is logged and the info
         * keeps its old values.
         */
        @Override
        public boolean apply() {
            boolean result = applyParameterEdits();
            CameraInfo2 info = getCameraInfo();
            if (result) {
                synchronized (parametersLock) {
                    if (info != null) {
                        if (flashMode != null) {
                            info.setFlashMode(flashMode);
                            if (flashPersist) {
                                notifyFlashModeChanged(flashMode);
                            }
                            if (Logger.isEnabled()) {
                                Logger.info(tag, "Set flash mode: " + flashMode);
                            }
                        }
                        if (focusMode != null) {
                            info.setFocusMode(focusMode);
                            notifyCameraParamChanged(focusMode);

                            if (Logger.isEnabled()) {
                                Logger.info(tag, "Set focus mode: " + focusMode);
                            }
                        }
                        if (previewSize != null) {

                            info.setPreviewSize(previewSize);
                            previewSizeSet = true;
                            tryStartPreviewIfReady();
                            notifyPreviewSizeChanged(previewSize);
                            if (Logger.isEnabled()) {
                                Logger.info(tag, "Set preview size: " + previewSize);
                            }
                        }
                        if (pictureSize != null) {
                            info.setPictureSize(pictureSize);

                            notifyPictureSizeChanged(pictureSize);
                            if (Logger.isEnabled()) {
                                Logger.info(tag, "Set picture size: " + pictureSize);
                            }
                        }
                        if (zoomValue != -1) {
                            info.setZoom(zoomValue);

                            if (Logger.isEnabled()) {
                                Logger.info(tag, "Set zoom value: " + zoomValue);
                            }
                        }
                        if (maxZoom != null) {
                            info.setMaxZoomUserLimit(maxZoom);

                            if (Logger.isEnabled()) {
                                Logger.info(tag, "Set max zoom value: " + maxZoom);
                            }
                        }
                        if (previewFpsRange != null) {
                            info.setPreviewFpsRange(previewFpsRange);
                            if (previewFpsRange.length > 1) {
                                if (Logger.isEnabled()) {
                                    Logger.info(tag, "Set preview fps: " + previewFpsRange[0] + "-" + previewFpsRange[1]);
                                }
                            } else {
                                if (Logger.isEnabled()) {
                                    Logger.info(tag, "Set preview fps error params.");
                                }
                            }

                        }
                        if (exposureCompensation != null) {
                            if (Logger.isEnabled()) {
                                Logger.info(tag, "Set exposure value: " + exposureCompensation);
                            }
                            info.setExposureCompensation(exposureCompensation);
                        }
                        if (videoStabilization != null) {
                            if (Logger.isEnabled()) {
                                Logger.info(tag, "Set video stabilization: " + videoStabilization);
                            }
                        }
                        if (zslEnabled != null) {
                            if (Logger.isEnabled()) {
                                Logger.info(tag, "Set zsl: " + zslEnabled);
                            }
                        }
                        if (zsdEnabled != null) {
                            if (Logger.isEnabled()) {
                                Logger.info(tag, "Set zsd: " + zsdEnabled);
                            }
                        }
                        // Runs on every successful apply with a current info, so a null zslEnabled
                        // is passed through when this editor never set it.
                        info.setZslEnabled(zslEnabled);
                    }

                }
            } else {
                if (flashMode != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed to set flash mode: " + flashMode);
                    }
                }
                if (focusMode != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed to set focus mode: " + focusMode);
                    }
                }
                if (previewSize != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed to set preview size: " + previewSize);
                    }
                }
                if (pictureSize != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed to set picture size: " + pictureSize);
                    }
                }
                if (zoomValue != -1) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed to set zoom value: " + zoomValue);
                    }
                }
                if (maxZoom != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed to set max zoom value: " + maxZoom);
                    }
                }
                if (previewFpsRange != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed to set preview fps: " + previewFpsRange[0] + "-" + previewFpsRange[1]);
                    }
                }
                if (exposureCompensation != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed to set exposure value: " + exposureCompensation);
                    }
                }
                if (videoStabilization != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed Set video stabilization: " + videoStabilization);
                    }
                }
                if (zslEnabled != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed Set zsl: " + zslEnabled);
                    }
                }
                if (zsdEnabled != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(tag, "Failed Set zsd: " + zsdEnabled);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Static and holding only a WeakReference, so the callback registered with the device does not
     * keep the camera object alive. If the object is gone, an eviction still releases the device
     * and opens sCameraReady so later opens are not blocked; other errors are only logged.
     */
    private static class CameraErrorCallback implements Camera.ErrorCallback {
        private final WeakReference<BaseCameraImpl> cameraRef;
        private String tag;

        public CameraErrorCallback(String tag, BaseCameraImpl baseCameraImpl) {
            this.tag = tag;
            this.cameraRef = new WeakReference<>(baseCameraImpl);
        }

        @Override
        public void onError(int error, Camera camera) {
            if (Logger.isEnabled()) {
                Logger.info(tag, "onError：" + error + " camera:" + camera);
            }
            BaseCameraImpl baseCamera = cameraRef.get();
            if (baseCamera == null) {
                if (Logger.isEnabled()) {
                    Logger.info(tag, "onError get baseCamera null");
                }
                // the owning camera is gone: release the device directly so it can be reopened
                switch (error) {
                    case Camera.CAMERA_ERROR_EVICTED:
                        try {
                            if (camera != null) {
                                camera.release();
                            }
                        } catch (Exception e) {
                            if (Logger.isEnabled()) {
                                Logger.logThrowable(tag, e);
                            }
                        }
                        sCameraReady.open();
                        break;
                }
                return;
            }
            // Forwards the driver's error code and device to onCameraError.
            baseCamera.onCameraError(error, camera);
        }
    }

}
