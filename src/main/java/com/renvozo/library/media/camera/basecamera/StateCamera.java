/*
 * Wraps a BaseCamera and guards its calls with a string state machine (IDLE, OPENING, OPENED,
 * PREPARED, STARTING_PREVIEW, PREVIEWING, FOCUSING, STOPPING_PREVIEW, CLOSING and others).
 * Lifecycle commands are queued as CameraActions on the wrapped camera's Handler. ActionExecutor
 * runs the head action once its isEnabled check passes for the current state, or drops it after a
 * timeout. The state is driven mostly by callbacks that the wrapped camera sends to this object,
 * which bindCamera registers as its listener. Other calls are forwarded directly, some behind a
 * state check.
 */
package com.renvozo.library.media.camera.basecamera;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.MediaEventReceiver;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.basecamera.v2.BaseCameraImpl2;
import com.renvozo.library.media.camera.camera3a.FocusExposureInterface;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.MTCameraExtensionDevice;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.annotation.CameraThread;
import com.renvozo.library.media.renderarch.util.TimeUtilsDebug;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Most queries and callbacks are synchronized on this instance. The action queue itself is only
 * touched from the camera Handler's thread, apart from clearActions.
 */
public class StateCamera implements BaseCamera, MediaEventReceiver, BaseCamera.CameraListener, BaseCamera.ErrorListener, BaseCamera.PictureCallback, BaseCamera.OnAutoFocusListener {
    /**
     * Holds one of the state strings tested by stateIn and stateNotIn. Every change goes through
     * setState, which logs the old and new value. Comparisons use plain equals, so a misspelled
     * state string never matches anything.
     */
    private volatile AtomicReference<String> state = new AtomicReference<>("IDLE");
    private BaseCamera camera;
    // 队列，
    private ArrayDeque<CameraAction> actions = new ArrayDeque<>();
    /**
     * One shared executor. Its running flag lets postAction start the run loop only when no loop
     * is already scheduled on the Handler.
     */
    private ActionExecutor actionExecutor = new ActionExecutor();
    /**
     * Rebuilt by each bindCamera around the current camera's focus/exposure object.
     */
    private volatile GuardedFocusExposure focusExposure;
    /**
     * Set only by closeCamera or release, and only for BaseCameraImpl2 in OPENING. Consumed in
     * onCameraOpened and cleared again by both openCamera methods.
     */
    private volatile boolean pendingClose;
    /**
     * Deferred-release counterpart of pendingClose. Release sets it when a BaseCameraImpl2 is
     * still OPENING, and onCameraOpened acts on it only if no close is pending.
     */
    private volatile boolean pendingRelease;

    public StateCamera(BaseCamera impl) {
        bindCamera(impl);
    }

    /**
     * Same check as isPreviewOrFocusing; used as the isEnabled gate of the unlockExposure action.
     */
    private synchronized boolean isPreviewingForCallback() {
        return isPreviewOrFocusing();
    }

    /**
     * Same check as isPreviewOrFocusing; used as the isEnabled gate of the init action.
     */
    private synchronized boolean isPreviewingForCapture() {
        return isPreviewOrFocusing();
    }

    /**
     * Registers this object as the camera's error, camera, picture and auto-focus listener, so the
     * callbacks below drive the state. The focus wrapper is replaced here, so a reference obtained
     * earlier from getFocusExposure keeps the previous camera's delegate.
     */
    private void bindCamera(BaseCamera camera) {
        this.camera = camera;
        this.focusExposure = new GuardedFocusExposure(camera.getFocusExposure());
        //绑定一些接口
        this.camera.addErrorListener(this);
        this.camera.addCameraListener(this);
        this.camera.addPictureListener(this);
        this.camera.addAutoFocusListener(this);
    }

    /**
     * The action is added to the queue on the Handler's thread, not the caller's, which keeps
     * every queue mutation on that thread. If the camera has no Handler, the action is silently
     * dropped. The executor runs inline for the first action; otherwise its pending repost picks
     * up the new one.
     */
    private void postAction(final CameraAction action) {
        Handler handler = getCameraHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.debug("StateCamera", "addCameraAction :" + action.toString() + "  curr state:" + state);
                    }
                    actions.add(action);
                    if (!actionExecutor.running.get()) {
                        actionExecutor.running.set(true);
                        actionExecutor.run();
                    }
                }
            });
        }
    }
    private void setState(String stateNew) {
        if (Logger.isEnabled()) {
            Logger.debug("StateCamera", "Camera state change from " + state.get() + " to " + stateNew);
        }
        state.set(stateNew);
    }
    @SuppressLint("WrongThread")
    @Override
    public synchronized void setPreviewTexture(SurfaceTexture st) {
        if (canStartOperation()) {
            camera.setPreviewTexture(st);
            if (st == null && stateIn("PREPARED")) {
                setState("OPENED");
            }
        }
    }

    @Override
    public synchronized void onCameraReleased(BaseCamera camera) {

    }

    @Override
    public synchronized boolean hasFrontCamera() {
        return camera.hasFrontCamera();
    }

    @Nullable
    @Override
    public synchronized String getBackCameraId() {
        return camera.getBackCameraId();
    }

    @Override
    public Handler getCameraHandler() {
        return camera.getCameraHandler();
    }

    @Override
    public synchronized boolean hasCurrentCamera() {
        return camera.hasCurrentCamera();
    }

    @Override
    public synchronized void addCameraListener(CameraListener cameraListener) {
        camera.addCameraListener(cameraListener);
    }

    /**
     * Returns false only in IDLE and OPENING, and true in every other state.
     */
    public synchronized boolean canOpen() {
        return stateNotIn("IDLE", "OPENING");
    }

    @Override
    public synchronized void addAutoFocusListener(OnAutoFocusListener onAutoFocusListener) {
        camera.addAutoFocusListener(onAutoFocusListener);
    }

    @Override
    public void onFlashModeChanged(@NonNull String flashMode) {

    }

    /**
     * True for OPENED, STARTING_PREVIEW, PREVIEWING, CAPTURING, FOCUSING and STOPPING_PREVIEW.
     * PREPARED is not included, so setDisplayOrientation is ignored there.
     */
    public synchronized boolean isActive() {
        return stateIn("OPENED", "STARTING_PREVIEW", "PREVIEWING", "CAPTURING", "FOCUSING", "STOPPING_PREVIEW");
    }

    @Override
    public boolean removeFrameCallback(FrameCallback frameCallback) {
        return camera.removeFrameCallback(frameCallback);
    }

    public synchronized boolean isOpenedOrPrepared() {
        return stateIn("OPENED", "PREPARED") || isPreviewOrFocusing();
    }

    @Override
    public void addFrameCallback(FrameCallback frameCallback) {
        camera.addFrameCallback(frameCallback);
    }

    /**
     * The same three states block the surface setters here and the lock setters in
     * GuardedFocusExposure.
     */
    public synchronized boolean canStartOperation() {
        return stateNotIn("IDLE", "OPENING", "CLOSING");
    }

    @Override
    public synchronized void onPictureSaved(PictureInfo pictureInfo) {
    }

    public synchronized boolean isPrepared() {
        return stateIn("PREPARED");
    }

    @Override
    public String getAvailableWideCameraId(String facing) {
        return camera.getAvailableWideCameraId(facing);
    }

    public synchronized boolean isPreviewingNow() {
        return isPreviewOrFocusing();
    }

    @Override
    public synchronized void onOpenError(String error) {
        if (Logger.isEnabled()) {
            Logger.debug("StateCamera", "onCameraError:" + error);
        }
        // 停止预览失败恢复到预览状态 启动预览失败恢复到PREPARED状态
        String targetState = null;
        // Any other error string leaves the state as it is. Returning to PREPARED is what lets a
        // later Start Preview action pass its isEnabled check again.
        switch (error) {
            case "START_PREVIEW_ERROR":
                targetState = "PREPARED";
                break;
            case "STOP_PREVIEW_ERROR":
                targetState = "PREVIEWING";
                break;
        }
        if (targetState != null) {
            setState(targetState);
        }
    }

    /**
     * Removes every pending callback and message on the camera Handler. That also cancels queued
     * postAction enqueues, the executor's own repost and any postToHandler runnables. running is
     * reset because the repost that would have cleared it is gone; without the reset, later
     * postAction calls would enqueue but never start the executor.
     */
    public synchronized void clearActions() {
        actions.clear();
        if (getCameraHandler() != null) {
            getCameraHandler().removeCallbacksAndMessages(null);
        }
        actionExecutor.running.set(false);
    }

    @Override
    public void onCameraParamChanged(@NonNull String key) {

    }
    public String getState() {
        return state.get();
    }

    @Override
    public synchronized void addPictureListener(BaseCamera.PictureCallback pictureListener) {
        camera.addPictureListener(pictureListener);
    }

    public synchronized boolean isBusy() {
        return stateIn("OPENING", "STARTING_PREVIEW", "STOPPING_PREVIEW", "CAPTURING", "CLOSING");
    }

    @Override
    public void runOnCameraThread(Runnable runnable) {
        camera.runOnCameraThread(runnable);
    }

    public synchronized boolean isPreviewOrFocusing() {
        return stateIn("PREVIEWING", "FOCUSING");
    }

    @Override
    public MTCameraExtensionDevice getExtensionDevice(String cameraId) {
        return camera.getExtensionDevice(cameraId);
    }

    public boolean isV2Camera() {
        return (camera instanceof BaseCameraImpl2);
    }

    @Override
    public synchronized boolean isBackCamera() {
        return camera.isBackCamera();
    }

    @Override
    @CameraThread
    public synchronized void onCameraOpened(BaseCamera camera, @NonNull CameraInfo cameraInfo) {
        setState("OPENED");
        if (pendingClose) {
            closeCamera();
        } else if (pendingRelease) {
            release();
        }
        pendingClose = false;
        pendingRelease = false;
    }

    @Override
    public synchronized void addErrorListener(ErrorListener errorListener) {
        camera.addErrorListener(errorListener);
    }

    @Override
    public void setFocusAndExposureArea(final int displayPointX, final int displayPointY, final Rect displayBounds, final int previewWidth, final int previewHeight, final boolean isMirror, final boolean swapXY) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (isInPreviewState()) {
                    camera.setFocusAndExposureArea(displayPointX, displayPointY, displayBounds, previewWidth, previewHeight, isMirror, swapXY);
                }

            }
        });
    }

    @Override
    public void addStateListener(StateListener stateListener) {
        camera.addStateListener(stateListener);
    }

    @Override
    public int getCameraRotation() {
        return camera.getCameraRotation();
    }

    @Override
    public synchronized void onCameraEvent(BaseCamera camera, @NonNull String event) {
        setState("IDLE");
    }

    @Override
    public void addShutterListener(ShutterListener shutterListener) {
        camera.addShutterListener(shutterListener);
    }

    @Override
    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    @Override
    public void onCameraReady() {
        // Moves PREPARED back to OPENED; from any other state only a warning is logged.
        if (stateIn("PREPARED")) {
            setState("OPENED");
        } else {
            if (Logger.isEnabled()) {
                Logger.warn("StateCamera", "try to back to opened,but current state is " + state.get());
            }
        }

    }

    @Override
    public void onOpenInterError(String error) {
        //相机内部发生错误 如果是预览错误 那么启动预览逻辑出现问题恢复到PREPARED状态
        if (Logger.isEnabled()) {
            Logger.debug("StateCamera", "onCameraInternalError:" + error);
        }
        String targetState = null;
        switch (error) {
            case "INTERNAL_START_PREVIEW_ERROR":
                // A start-preview error rolls back only if the preview was actually being started.
                // A disconnect resets to IDLE from any state.
                if ("STARTING_PREVIEW".equals(state.get())) {
                    targetState = "PREPARED";
                }
                break;
            case "INTERNAL_CAMERA_DISCONNECTED_ERROR":
                targetState = "IDLE";
                break;
        }
        if (targetState != null) {
            setState(targetState);
        }

    }

    @Override
    public void onEvent(final String key, final String value) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (stateIn("PREVIEWING", "FOCUSING", "CAPTURING")) {
                    if (camera instanceof MediaEventReceiver) {
                        ((MediaEventReceiver) camera).onEvent(key, value);
                    }
                }
            }
        });
    }

    @Override
    public void init() {
        // Gated on PREVIEWING or FOCUSING. If the preview is not running within the 1000 ms action
        // timeout, the action is dropped and camera.init() is never called.
        postAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                return isPreviewingForCapture();
            }

            @Override
            public void execute() {
                camera.init();
            }
        });
    }

    @Override
    public void clearPausedFlag() {
        if (camera != null) {
            camera.clearPausedFlag();
        }
    }

    @Override
    public void onResume() {
        camera.onResume();
    }

    @Override
    public CameraInfo getCameraInfo(String id) {
        return camera.getCameraInfo(id);
    }

    /**
     * Ends the FOCUSING state entered through onFocusOptChanged; in any other state this does
     * nothing.
     */
    @Override
    public synchronized void onAutoFocusDone() {
        String state = this.state.get();
        if ("FOCUSING".equals(state)) {
            this.setState("PREVIEWING");
        }

    }

    @Override
    public void setDisplayRotation(int displayRotation) {
        camera.setDisplayRotation(displayRotation);
    }

    @Override
    public synchronized void onPreviewStarted(BaseCamera camera) {
        // Reached after the Start Preview action has set STARTING_PREVIEW, and also used as the
        // target of a failed stop preview.
        setState("PREVIEWING");
    }

    @Override
    public void setZoomRatio(Float zoomRatio) {
        camera.setZoomRatio(zoomRatio);

    }

    @Override
    public synchronized void onAutoFocusCancel() {
        String state = this.state.get();
        if ("FOCUSING".equals(state)) {
            this.setState("PREVIEWING");
        }
    }

    @Override
    public FocusExposureInterface getFocusExposure() {
        return focusExposure;
    }

    @Override
    public synchronized void onPictureCaptured() {

    }

    @Override
    public synchronized void onPictureStart() {
    }

    @Override
    public synchronized void takeJpegPicture(final int rotation, final boolean rotateBeforeCapture) {
        // Only while previewing; the camera takes it on its thread.
        postAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                // No state change is made for the capture, so the state stays PREVIEWING or
                // FOCUSING while the picture is taken.
                return isPreviewOrFocusing();
            }

            @Override
            public void execute() {
                camera.takeJpegPicture(rotation, rotateBeforeCapture);
            }

            @Override
            public String toString() {
                return "Take Picture";
            }
        });
    }

    @Override
    public synchronized void onPictureFailed() {
    }

    @Override
    public boolean hasAvailableCamera(String facing) {
        return camera.hasAvailableCamera(facing);
    }

    @Override
    public synchronized void stopPreview() {
        // Waits until PREVIEWING or FOCUSING, then moves to STOPPING_PREVIEW before delegating to
        // camera.stopPreview().
        postAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                return isPreviewingNow();
            }

            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug("StateCamera", "Execute stop preview action.");
                }
                if (isPreviewOrFocusing()) {
                    // STOPPING_PREVIEW is the state onAfterStopPreview waits for before moving to
                    // PREPARED.
                    setState("STOPPING_PREVIEW");
                }
                camera.stopPreview();
            }

            @Override
            public String toString() {
                return "Stop Preview";
            }
        });
    }

    @Override
    public void setPictureFormat(int pictureFormat) {
        camera.setPictureFormat(pictureFormat);
    }

    @Override
    public synchronized void onPreviewStopped(BaseCamera camera) {

    }

    @Override
    public void unlockExposure() {
        postAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                return isPreviewingForCallback();
            }

            @Override
            public void execute() {
                camera.unlockExposure();
            }

            // The timeout always reports expired. If the camera is not previewing when this action
            // reaches the head, it is dropped on that first check instead of waiting.
            @Override
            public boolean isTimedOut() {
                return true;
            }

            @Override
            public String toString() {
                return "tryClosePreviewCallbackWithBuffer";
            }
        });
    }

    @Override
    public synchronized void onAutoFocusStart() {
        // Like the done and cancel callbacks, a start notification also returns FOCUSING to
        // PREVIEWING.
        String state = this.state.get();
        if ("FOCUSING".equals(state)) {
            this.setState("PREVIEWING");
        }
    }

    /**
     * Waits for IDLE, which is the initial state and is also set by onCameraClosed,
     * onCameraOpening, onCameraEvent or a disconnect error. It then swaps the wrapped camera and
     * runs onChanged on the old camera's Handler thread. From then on getCameraHandler, and so
     * every later post, uses the new camera's Handler.
     */
    public synchronized void changeBaseCamera(final BaseCamera newCamera, final Runnable onChanged) {
        postAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                return stateIn("IDLE");
            }

            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug("StateCamera", "Execute change baseCamera action.");
                }
                bindCamera(newCamera);
                if (onChanged != null) {
                    onChanged.run();
                }
            }

            @Override
            public String toString() {
                return "Change BaseCamera";
            }
        });
    }

    /**
     * A plain post with no queueing and no state gate; it is dropped if the camera has no Handler.
     */
    protected void postToHandler(Runnable runnable) {
        Handler handler = getCameraHandler();
        if (handler != null) {
            handler.post(runnable);
        }
    }

    @Override
    public void startPreview() {
        postAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                return isPrepared();
            }

            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug("StateCamera", "Execute start preview action.");
                }
                // STARTING_PREVIEW stays until onPreviewStarted sets PREVIEWING or a start-preview
                // error rolls back to PREPARED.
                setState("STARTING_PREVIEW");
                camera.startPreview();
            }

            @Override
            public String toString() {
                return "Start Preview";
            }
        });
    }

    @Override
    public synchronized boolean hasBackCamera() {
        return camera.hasBackCamera();
    }

    /**
     * Reads state afresh for each candidate without locking. A caller outside a synchronized
     * method may see a change made between reads. An empty list returns false.
     */
    public boolean stateIn(String... target) {
        for (String expected : target) {
            if (state.get().equals(expected)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void closeCamera() {
        postAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                return canCloseCamera();
            }

            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug("StateCamera", "Execute close camera action.");
                }
                // 相机打开可能需要一定的时间 异步打开相机，需要将关闭指令缓存到打开成功之后
                if (camera instanceof BaseCameraImpl2 && stateIn("OPENING")) {
                    pendingClose = true;
                }
                // CLOSING stops a second Close Camera action, and the surface setters, from
                // passing their gates until onCameraClosed returns the state to IDLE.
                setState("CLOSING");
                camera.closeCamera();
            }

            @Override
            public String toString() {
                return "Close Camera";
            }
        });
    }

    @Override
    public synchronized void onCameraResumed(BaseCamera camera) {
        // PREPARED, set here, is the only state in which a queued Start Preview action runs.
        setState("PREPARED");
    }

    @Override
    public synchronized void onAfterStopPreview(BaseCamera camera) {
        String state = this.state.get();
        // Completes a stop begun by the Stop Preview action. If the state has meanwhile moved
        // elsewhere, for example to IDLE, it is left alone.
        if ("STOPPING_PREVIEW".equals(state)) {
            setState("PREPARED");
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.onPause();
        }
    }

    @Override
    public void onStart() {
        if (camera != null)
            camera.onStart();
    }

    @Override
    public void onStop() {
        if (camera != null)
            camera.onStop();
    }

    @Override
    public void setFocusArea(final int x, final int y, final Rect displayRect, final int areaWidth, final int areaHeight, final boolean onlyZoom) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (isInPreviewState()) {
                    camera.setFocusArea(x, y, displayRect, areaWidth, areaHeight, onlyZoom);
                }
            }
        });

    }

    @Override
    public BaseCamera.ParametersEditor editParameters() {
        return camera.editParameters();
    }

    public synchronized boolean isInPreviewState() {
        return stateIn("PREVIEWING", "FOCUSING");
    }

    @Override
    public void onZoomChanged(float size) {

    }

    @Override
    public synchronized void onCameraOpening(BaseCamera camera) {
        // The state resets to IDLE, not OPENING, here. Until onCameraOpened, canCloseCamera is
        // therefore false, and a Release action calls camera.release directly instead of
        // deferring.
        setState("IDLE");
    }

    @Override
    public synchronized void release() {
        // Always enabled, so it never waits or times out. During OPENING on a BaseCameraImpl2 the
        // release is only recorded, and onCameraOpened posts it again once OPENED. Otherwise
        // camera.release runs at once and the callbacks update the state.
        postAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                // 释放相机无条件
                return true;
            }

            @Override
            public void execute() {
                if (camera instanceof BaseCameraImpl2 && stateIn("OPENING")) {
                    pendingRelease = true;
                } else {
                    camera.release();
                }
            }

            @Override
            public String toString() {
                return "Release Camera";
            }
        });
    }

    @Override
    public synchronized boolean isFrontCamera() {
        return camera.isFrontCamera();
    }

    @Nullable
    @Override
    public synchronized String getFrontCameraId() {
        return camera.getFrontCameraId();
    }


    @SuppressLint("WrongThread")
    @Override
    public synchronized void setPreviewDisplay(SurfaceHolder sh) {
        if (canStartOperation()) {
            camera.setPreviewDisplay(sh);
            if (sh == null && stateIn("PREPARED")) {
                setState("OPENED");
            }
        }
    }

    @Override
    public synchronized void onFocusOptChanged(@MTCamera.FocusOptType int focusOptType) {
        // Only a change reported during PREVIEWING enters FOCUSING. The auto-focus start, done and
        // cancel callbacks leave it again.
        if ("PREVIEWING".equals(state.get())) {
            setState("FOCUSING");
        }
    }

    @Override
    public void onPreviewSizeChanged(@NonNull PreviewSize previewSize) {

    }

    /**
     * The negation of stateIn, with the same per-candidate read; an empty list returns true.
     */
    public boolean stateNotIn(String... target) {
        for (String s : target) {
            if (s.equals(state.get())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized void openCamera(final String cameraId, final long timeout) {
        postAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void execute() {
                // Clearing both flags first keeps a close or release deferred during an earlier
                // open from firing on this open's onCameraOpened.
                pendingClose = false;
                pendingRelease = false;
                setState("OPENING");
                camera.openCamera(cameraId, timeout);
            }

            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    public synchronized boolean canCloseCamera() {
        return stateNotIn("IDLE", "OPENING", "CLOSING");
    }

    @Override
    public void onPictureSizeChanged(@NonNull PictureSize pictureSize) {

    }

    @Override
    public synchronized void openCamera(final String cameraId) {
        postAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug("StateCamera", "Execute open camera action.");
                }
                // Same steps as the timed overload, except that no timeout is passed to the
                // camera.
                pendingClose = false;
                pendingRelease = false;
                setState("OPENING");
                camera.openCamera(cameraId);
            }

            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    @Override
    public synchronized void onCameraClosed(BaseCamera camera) {
        setState("IDLE");
    }

    @Override
    public synchronized void setDisplayOrientation(int orientation) {
        // Forwarded only in the states isActive accepts; PREPARED, IDLE, OPENING and CLOSING
        // ignore the call.
        if (isActive()) {
            camera.setDisplayOrientation(orientation);
        }
    }

    /**
     * Base for queued commands. startTime is taken when the action object is created on the
     * caller's thread, so time spent waiting in the queue counts toward the timeout.
     */
    private abstract static class CameraAction {
        private long startTime = System.currentTimeMillis();

        public CameraAction() {
        }

        public abstract boolean isEnabled();

        public abstract void execute();

        /**
         * Example: for an action created at t=5000 ms, a disabled check at 6000 keeps it (1000 is
         * not greater than 1000), and a check at 6001 or later drops it.
         */
        public boolean isTimedOut() {
            return System.currentTimeMillis() - startTime > 1000;
        }
    }

    /**
     * Does one step per Handler turn: look at the head action, execute it if enabled, drop it if
     * it is disabled and timed out, otherwise leave it in place. It then reposts itself while the
     * queue is non-empty.
     */
    private class ActionExecutor implements Runnable {
        private volatile AtomicBoolean running = new AtomicBoolean(false);

        private ActionExecutor() {

        }

        @Override
        public void run() {
            try {
                boolean enabled = false;
                long startTime = TimeUtilsDebug.now();
                // 检查当前任务是否支持立即执行
                CameraAction current = actions.peek();
                if (current != null) {
                    enabled = current.isEnabled();
                    if(Logger.isEnabled() && enabled) {
                        Logger.debug("StateCamera", "check camera action:" + current.toString() + " enabled is " + enabled);
                    }
                    if (enabled) {
                        // 立即执行
                        current.execute();
                        // 执行完成从队列中移出当前action
                        if (actions.contains(current)) {
                            // The contains check avoids removeFirst on a queue that execute
                            // emptied through clearActions. New actions are only appended at the
                            // tail, so the head removed here is still current.
                            actions.removeFirst();
                        }
                    } else {
                        //检查当前任务是否以及执行过期
                        if (current.isTimedOut()) {
                            if (Logger.isEnabled())
                                Logger.info("StateCamera", "Action[" + current + "] timeout.");
                            //执行过期
                            if(actions.contains(current)){
                                //过期，移出
                                actions.removeFirst();
                            }
                        }
                    }
                }
                if(Logger.isEnabled() && enabled) {
                    Logger.debug("StateCamera", "run ActionExecutor action name:" + current + " cost time:" + (TimeUtilsDebug.now() - startTime));
                }

            } catch (Exception e) {
                if(Logger.isEnabled()){
                    Logger.error("StateCamera"," camera action error:" , e);
                }
                // Drop the failing head action and keep the queue moving.
                actions.pollFirst();
            }
            // A disabled head that has not expired makes this repost with no delay, so its
            // isEnabled is polled on every Handler turn until it passes or 1000 ms since creation
            // have elapsed. An empty queue or a missing Handler ends the loop and lets postAction
            // restart it.
            Handler handler = getCameraHandler();
            if (handler != null && !actions.isEmpty()) {
                handler.post(this);
            } else {
                running.set(false);
            }
        }
    }

    /**
     * Passes every call to the wrapped camera's focus/exposure object except the two lock setters,
     * which are ignored while IDLE, OPENING or CLOSING. The state is read without taking this
     * object's lock.
     */
    private class GuardedFocusExposure implements FocusExposureInterface {
        private final FocusExposureInterface delegate;

        public GuardedFocusExposure(@NonNull final FocusExposureInterface delegate) {
            this.delegate = delegate;
        }

        @Override
        public void setFocusLocked(final boolean lock) {
            if (StateCamera.this.stateIn("IDLE", "OPENING", "CLOSING")) {
                if (Logger.isEnabled())
                    Logger.debug("StateCamera", "lockAeAf operation is not supported in the current state," + StateCamera.this.state);
                return;
            }
            delegate.setFocusLocked(lock);
        }

        @Override
        public void resetFocus() {
            delegate.resetFocus();
        }

        @Override
        public BaseCamera.OnAutoFocusListener getAutoFocusListener() {
            return delegate.getAutoFocusListener();
        }


        @Override
        public void setAutoFocusCallback(AutoFocusCallback autoFocusCallback) {
            delegate.setAutoFocusCallback(autoFocusCallback);
        }

        @Override
        public boolean applyFocusParams(boolean focusChanged, boolean exposureChanged, List<Area> focusArea, boolean meteringChanged, List<Area> meteringArea, boolean fromUser, String flashMode) {
            return delegate.applyFocusParams(focusChanged, exposureChanged, focusArea, meteringChanged, meteringArea, fromUser, flashMode);
        }

        @Override
        public void startFocus() {
            delegate.startFocus();
        }

        @Override
        public void setMeteringLocked(final boolean lock) {
            if (StateCamera.this.stateIn("IDLE", "OPENING", "CLOSING")) {
                if (Logger.isEnabled())
                    Logger.debug("StateCamera", "lockAE operation is not supported in the current state," + StateCamera.this.state);
                return;
            }
            delegate.setMeteringLocked(lock);
        }
    }

    /**
     * Source-retention marker with no members, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

}
