/*
 * Wraps another BaseCamera, tracks its lifecycle in a State value, and lets calls reach it only
 * when that state allows them. Opening, closing, starting and stopping preview, and release are
 * queued as CameraAction objects, and ActionExecutor runs them one at a time on the wrapped
 * camera's handler. A head action is retried until its canExecute passes or it is more than 1000
 * ms old. State moves forward when an action executes and is settled by callbacks from the wrapped
 * camera, which this object subscribes to in its constructor. Capture, surface and focus-area
 * calls, and edits through ParametersEditorImpl, check the state directly and are silently dropped
 * when it forbids them.
 */
package com.renvozo.library.account.camera.library.basecamera;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class StateCamera implements BaseCamera,
        BaseCamera.OnCameraStateChangedListener,
        BaseCamera.OnCameraErrorListener,
        BaseCamera.OnTakeJpegPictureListener,
        BaseCamera.OnAutoFocusListener {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private BaseCamera camera;

    /**
     * ArrayDeque is not thread-safe; it is touched only while holding this object's monitor, both
     * from the synchronized methods that call postAction and from ActionExecutor.run.
     */
    private ArrayDeque<CameraAction> actionQueue;

    private ActionExecutor actionExecutor;

    /**
     * Written only through changeState and read by every can/is predicate below.
     */
    private volatile AtomicReference<State> stateRef;

    @Override
    public Handler getCameraHandler() {
        return camera.getCameraHandler();
    }

    /**
     * Registers this object as error, state, JPEG and autofocus listener on the wrapped camera so
     * that its callbacks drive the state transitions below.
     */
    public StateCamera(BaseCamera camera) {
        actionQueue = new ArrayDeque<>();
        actionExecutor = new ActionExecutor();
        stateRef = new AtomicReference<>(State.IDLE);
        this.camera = camera;
        this.camera.addCameraErrorListener(this);
        this.camera.addCameraStateListener(this);
        this.camera.addJpegPictureListener(this);
        this.camera.addAutoFocusListener(this);
    }

    /**
     * With no camera handler, the action is dropped without being queued. Otherwise it is
     * appended, and the executor is posted only when one is not already pending, so at most one
     * executor runnable is queued at a time.
     */
    private void postAction(CameraAction action) {
        Handler handler = getCameraHandler();
        if (handler != null) {
            actionQueue.add(action);
            if (!actionExecutor.scheduled.get()) {
                actionExecutor.scheduled.set(true);
                handler.post(actionExecutor);
            }
        }
    }

    /**
     * Sets the new state without checking that the transition is legal; the callers enforce the
     * order through their guards.
     */
    private void changeState(State state) {
        AccountSdkLog.debug("Camera state change from " + stateRef.get() + " to " + state);
        stateRef.set(state);
    }

    public State getState() {
        return stateRef.get();
    }

    /**
     * True when the current state equals any argument; with no arguments it is false, while
     * isNotInStates is true.
     */
    public boolean isInStates(State... states) {
        for (State state : states) {
            if (stateRef.get() == state) {
                return true;
            }
        }
        return false;
    }

    public boolean isNotInStates(State... states) {
        for (State state : states) {
            if (stateRef.get() == state) {
                return false;
            }
        }
        return true;
    }

    public synchronized boolean isIdle() {
        return isInStates(State.IDLE);
    }

    public synchronized boolean isOpened() {
        return isInStates(State.OPENED);
    }

    public synchronized boolean isPrepared() {
        return isInStates(State.PREPARED);
    }

    /**
     * Busy means one of the transitional states, in which a wrapped-camera call is still in
     * flight.
     */
    public synchronized boolean isBusy() {
        return isInStates(State.OPENING, State.STARTING_PREVIEW, State.STOPPING_PREVIEW, State.CAPTURING, State.CLOSING);
    }

    /**
     * FOCUSING counts as previewing, so capture and stopping preview stay allowed while autofocus
     * runs.
     */
    public synchronized boolean isPreviewing() {
        return isInStates(State.PREVIEWING, State.FOCUSING);
    }

    public synchronized boolean canOpen() {
        return isInStates(State.IDLE);
    }

    public synchronized boolean canStopPreview() {
        return isPreviewing();
    }

    public synchronized boolean canCapture() {
        return isPreviewing();
    }

    public synchronized boolean canFocus() {
        return isInStates(State.PREVIEWING, State.FOCUSING);
    }

    /**
     * For example, closing is allowed from PREVIEWING or CAPTURING, but not while already IDLE,
     * OPENING or CLOSING.
     */
    public synchronized boolean canClose() {
        return isNotInStates(State.IDLE, State.OPENING, State.CLOSING);
    }

    public synchronized boolean canSetPreviewSurface() {
        return isNotInStates(State.IDLE, State.OPENING, State.CLOSING);
    }

    public synchronized boolean canSetFlashMode() {
        return isInStates(State.OPENED, State.PREPARED, State.PREVIEWING);
    }

    public synchronized boolean canSetFocusMode() {
        return isInStates(State.OPENED, State.PREPARED) || isPreviewing();
    }

    /**
     * Exposure compensation and JPEG quality may be set during STARTING_PREVIEW but not once
     * PREVIEWING.
     */
    public synchronized boolean canSetIntParam() {
        return isInStates(State.OPENED, State.PREPARED, State.STARTING_PREVIEW);
    }

    public synchronized boolean canSetPreviewSize() {
        return isInStates(State.OPENED, State.PREPARED);
    }

    public synchronized boolean canSetExposure() {
        return isInStates(State.OPENED, State.PREPARED, State.STARTING_PREVIEW);
    }

    public synchronized boolean canSetPictureSize() {
        return isInStates(State.OPENED, State.PREPARED);
    }

    public synchronized boolean canSetOtherParam() {
        return isInStates(State.OPENED, State.PREPARED, State.STARTING_PREVIEW, State.PREVIEWING);
    }

    public synchronized boolean canSetPreviewParam() {
        return isInStates(State.OPENED, State.PREPARED, State.STARTING_PREVIEW, State.PREVIEWING);
    }

    /**
     * Removes every pending callback and message on the camera handler, not only this executor's,
     * and clears scheduled so that the next postAction posts the executor again.
     */
    public synchronized void resetQueue() {
        actionQueue.clear();
        getCameraHandler().removeCallbacksAndMessages(null);
        actionExecutor.scheduled.set(false);
    }

    @Override
    public synchronized void takePicture(final int rotation, final boolean autoFocus, final boolean enableShutter) {
        if (canCapture()) {
            changeState(State.CAPTURING);
            camera.takePicture(rotation, autoFocus, enableShutter);
        }
    }

    @Override
    public synchronized boolean hasFrontFacingCamera() {
        return camera.hasFrontFacingCamera();
    }

    @Override
    @Nullable
    public synchronized String getFrontFacingCameraId() {
        return camera.getFrontFacingCameraId();
    }

    @Override
    @Nullable
    public synchronized String getBackFacingCameraId() {
        return camera.getBackFacingCameraId();
    }

    @Override
    public synchronized void openCameraWithTimeout(final String cameraId, final long timeout) {
        AccountSdkLog.debug("Add camera action: openCamera");
        // canExecute is always true, so this open runs as soon as it reaches the queue head in any
        // state, unlike openCamera, which waits for IDLE.
        postAction(new CameraAction() {

            @Override
            public void execute() {
                changeState(State.OPENING);
                camera.openCameraWithTimeout(cameraId, timeout);
            }

            @Override
            public boolean canExecute() {
                return true;
            }

            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    @Override
    public synchronized void openCamera(final String cameraId) {
        // If a close is still in progress, this action stays at the head and is retried until
        // onCameraClosed makes the state IDLE, or it is dropped once more than 1000 ms old.
        postAction(new CameraAction() {

            @Override
            public void execute() {
                AccountSdkLog.debug("Execute open camera action.");
                changeState(State.OPENING);
                camera.openCamera(cameraId);
            }

            @Override
            public boolean canExecute() {
                return isIdle();
            }

            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    @Override
    public synchronized boolean isCameraOpened() {
        return camera.isCameraOpened();
    }

    @Override
    public synchronized boolean isCameraActive() {
        return camera.isCameraActive();
    }

    @Override
    public synchronized void startPreview() {
        AccountSdkLog.debug("Add camera action: startPreview");
        // Waits for PREPARED, which onCameraPrepared sets once the wrapped camera reports it is
        // ready.
        postAction(new CameraAction() {
            @Override
            public void execute() {
                AccountSdkLog.debug("Execute start preview action.");
                changeState(State.STARTING_PREVIEW);
                camera.startPreview();
            }

            @Override
            public boolean canExecute() {
                return isPrepared();
            }

            @Override
            public String toString() {
                return "Start Preview";
            }
        });
    }

    @Override
    public synchronized void stopPreview() {
        AccountSdkLog.debug("Add camera action: stopPreview");
        postAction(new CameraAction() {
            @Override
            public void execute() {
                AccountSdkLog.debug("Execute stop preview action.");
                if (isPreviewing()) {
                    // STOPPING_PREVIEW is what lets onPreviewStopped move the state on to
                    // PREPARED.
                    changeState(State.STOPPING_PREVIEW);
                }
                camera.stopPreview();
            }

            @Override
            public boolean canExecute() {
                return canStopPreview();
            }

            @Override
            public String toString() {
                return "Stop Preview";
            }
        });
    }

    @Override
    public synchronized void setDisplayOrientation(final int rotation) {
        // Applied only in OPENED; in PREPARED or while previewing the call is ignored.
        if (isOpened()) {
            camera.setDisplayOrientation(rotation);
        }
    }

    @Override
    public synchronized void setPreviewTexture(SurfaceTexture surfaceTexture) {
        // Passing null detaches the surface and puts the state back to OPENED, so a queued
        // startPreview waits again until the state is PREPARED.
        if (canSetPreviewSurface()) {
            this.camera.setPreviewTexture(surfaceTexture);
            if (surfaceTexture == null) {
                changeState(State.OPENED);
            }
        }
    }

    @Override
    public synchronized void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        if (canSetPreviewSurface()) {
            this.camera.setPreviewDisplay(surfaceHolder);
            if (surfaceHolder == null) {
                changeState(State.OPENED);
            }
        }
    }

    @Override
    public synchronized void onCameraClosed(BaseCamera camera) {
        // Returning to IDLE is what lets a waiting openCamera action pass canExecute.
        changeState(State.IDLE);
    }

    @Override
    public synchronized void onPreviewStarted(BaseCamera camera) {
        changeState(State.PREVIEWING);
    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode) {

    }

    @Override
    public synchronized void onCameraOpened(BaseCamera camera, @NonNull CameraInfoImpl info) {
        changeState(State.OPENED);
    }

    @Override
    public void onPictureSizeChanged(@NonNull MTCamera.PictureSize size) {

    }

    @Override
    public void onPreviewSizeChanged(@NonNull MTCamera.PreviewSize size) {

    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode) {

    }

    @Override
    public synchronized void closeCamera() {
        AccountSdkLog.debug("Add camera action: closeCamera");
        postAction(new CameraAction() {
            @Override
            public void execute() {
                AccountSdkLog.debug("Execute close camera action.");
                changeState(State.CLOSING);
                camera.closeCamera();
            }

            @Override
            public boolean canExecute() {
                return canClose();
            }

            @Override
            public String toString() {
                return "Close Camera";
            }
        });
    }

    @Override
    public synchronized void release() {
        // Always executable and changes no state; it runs in queue order, after any actions posted
        // before it.
        postAction(new CameraAction() {
            @Override
            public void execute() {
                camera.release();
            }

            @Override
            public boolean canExecute() {
                return true;
            }

            @Override
            public String toString() {
                return "Release Camera";
            }
        });
    }

    public synchronized boolean isFrontFacingCameraOpened() {
        return camera.isFrontFacingCameraOpened();
    }

    @Override
    public synchronized boolean hasBackFacingCamera() {
        return camera.hasBackFacingCamera();
    }

    @Override
    public synchronized void addJpegPictureListener(OnTakeJpegPictureListener takeJpegPictureListener) {
        camera.addJpegPictureListener(takeJpegPictureListener);
    }

    @Override
    public void addShutterListener(OnShutterListener onShutterListener) {
        camera.addShutterListener(onShutterListener);
    }

    @Override
    public void setFocusAreas(List<MTCamera.Area> focus, List<MTCamera.Area> metering) {
        if (canFocus()) {
            camera.setFocusAreas(focus, metering);
        }
    }

    @Override
    public synchronized void addPreviewFrameListener(OnPreviewFrameListener onPreviewFrameListener) {
        camera.addPreviewFrameListener(onPreviewFrameListener);
    }

    @Override
    public BaseCamera.ParametersEditor getParametersEditor() {
        // Returns the wrapped camera's editor directly, so edits made through it skip the state
        // checks of ParametersEditorImpl.
        return camera.getParametersEditor();
    }

    @Override
    public synchronized void addCameraStateListener(BaseCamera.OnCameraStateChangedListener onCameraStateChangedListener) {
        camera.addCameraStateListener(onCameraStateChangedListener);
    }

    @Override
    public synchronized void addAutoFocusListener(BaseCamera.OnAutoFocusListener onAutoFocusListener) {
        camera.addAutoFocusListener(onAutoFocusListener);
    }

    @Override
    public synchronized void addCameraErrorListener(BaseCamera.OnCameraErrorListener onCameraErrorListener) {
        camera.addCameraErrorListener(onCameraErrorListener);
    }

    @Override
    public synchronized void onCameraError(MTCamera.CameraError error) {
        // A failed start goes back to PREPARED so another startPreview can run; a failed stop goes
        // back to PREVIEWING so stopPreview can be retried. Other errors leave the state as it is.
        switch (error) {
            case START_PREVIEW_ERROR:
                changeState(State.PREPARED);
                break;
            case STOP_PREVIEW_ERROR:
                changeState(State.PREVIEWING);
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void onPreviewStopped(BaseCamera camera) {
        // A stop reported in any other state, for example during CLOSING, leaves the state
        // unchanged.
        if (stateRef.get() == State.STOPPING_PREVIEW) {
            changeState(State.PREPARED);
        }
    }

    @Override
    public synchronized void onCameraFailed(BaseCamera camera, @NonNull MTCamera.CameraError cameraError) {
        // Any open failure returns to IDLE, so a new openCamera action can pass.
        changeState(State.IDLE);
    }

    @Override
    public synchronized void onCameraPrepared(BaseCamera camera) {
        changeState(State.PREPARED);
    }

    @Override
    public synchronized void onPreviewStopping(BaseCamera camera) {

    }

    @Override
    public synchronized void onCameraOpening(BaseCamera camera) {

    }

    @Override
    public synchronized void onCameraClosing(BaseCamera camera) {

    }

    @Override
    public synchronized void onCameraInfoChanged(BaseCamera camera, @NonNull CameraInfoImpl info) {

    }

    @Override
    public synchronized void onPictureTaken() {
        // PREVIEWING is set first so that the queued stopPreview action passes canStopPreview. A
        // capture therefore ends with the preview stopped and the state back at PREPARED after
        // onPreviewStopped.
        changeState(State.PREVIEWING);
        stopPreview();
    }

    @Override
    public synchronized void onPictureFailed() {

    }

    @Override
    public synchronized void onPictureStart() {

    }

    @Override
    public synchronized void onPreviewStarting(BaseCamera camera) {

    }

    @Override
    public synchronized void onPictureInfo(MTCamera.PictureInfo pictureInfo) {

    }

    @Override
    public synchronized void onAutoFocusCancel() {
        // Cancel, success and failure each leave FOCUSING for PREVIEWING and change nothing in any
        // other state, such as CAPTURING.
        if (stateRef.get() == State.FOCUSING) {
            changeState(State.PREVIEWING);
        }
    }

    @Override
    public synchronized void onAutoFocusSuccess() {
        if (stateRef.get() == State.FOCUSING) {
            changeState(State.PREVIEWING);
        }
    }

    @Override
    public synchronized void onAutoFocusFail() {
        if (stateRef.get() == State.FOCUSING) {
            changeState(State.PREVIEWING);
        }
    }

    @Override
    public synchronized void onAutoFocusStart() {
        // Only PREVIEWING enters FOCUSING, so a start that arrives while capturing or closing
        // changes nothing.
        if (stateRef.get() == State.PREVIEWING) {
            changeState(State.FOCUSING);
        }
    }

    /**
     * 排队等待执行的 camera action。
     */
    private static abstract class CameraAction {
        /**
         * action 的创建时间.
         */
        private long createdAt;

        /**
         * 是否超时，创建后超过 1000ms 即为超时
         */
        public boolean isTimedOut() {
            return System.currentTimeMillis() - createdAt > 1000;
        }

        public CameraAction() {
            this.createdAt = System.currentTimeMillis();
        }

        /**
         * 执行 action
         */
        public abstract void execute();

        /**
         * 当前 action 是否能执行.
         */
        public abstract boolean canExecute();
    }

    /**
     * Each run handles at most the head action, then posts itself again while the queue is not
     * empty. An action that cannot execute therefore blocks everything behind it until it passes
     * or times out. Example: openCamera is posted while CLOSING; its check fails and is retried
     * each turn. If onCameraClosed arrives within 1000 ms the open executes; otherwise it is
     * logged as timed out, removed, and the next action is tried.
     */
    private class ActionExecutor implements Runnable {
        /**
         * True from the moment a run is posted until a run finds the queue empty or no handler; it
         * is read and written under the StateCamera monitor.
         */
        private volatile AtomicBoolean scheduled = new AtomicBoolean(false);

        @Override
        public void run() {
            synchronized (StateCamera.this) {
                CameraAction action = null;
                try {
                    action = actionQueue.peek();
                    if (action != null) {
                        if (action.canExecute()) {
                            action.execute();
                            // execute may clear the queue, for instance through resetQueue on the
                            // same thread, which re-enters the monitor. The head is removed only
                            // if the action is still queued.
                            if (actionQueue.contains(action)) {
                                actionQueue.removeFirst();
                            }
                        } else {
                            if (action.isTimedOut()) {
                                AccountSdkLog.warn("Action[" + action + "] timeout.");
                                if (actionQueue.contains(action)) {
                                    actionQueue.removeFirst();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AccountSdkLog.error(e.toString(), e);
                    // An exception from canExecute or execute is logged and the action discarded
                    // if it is still the head, so a failing action cannot stall the queue.
                    if (action != null && actionQueue.peek() == action) {
                        actionQueue.removeFirst();
                    }
                }

                // 队列中还有 action，继续执行
                Handler handler = getCameraHandler();
                // Without a handler, scheduled is cleared and any remaining actions stay queued
                // until the next postAction posts the executor again.
                if (handler != null && !actionQueue.isEmpty()) {
                    handler.post(this);
                } else {
                    scheduled.set(false);
                }
            }
        }
    }

    /**
     * Each setter forwards to the wrapped editor only when the owner's state allows that kind of
     * parameter; otherwise it does nothing. Every setter returns this so calls can be chained
     * before apply.
     */
    public class ParametersEditorImpl implements BaseCamera.ParametersEditor {
        StateCamera owner = StateCamera.this;
        /**
         * The wrapped editor is fetched once, when this object is constructed.
         */
        private BaseCamera.ParametersEditor editor = camera.getParametersEditor();
        private boolean destroyed;

        @Override
        public ParametersEditor setPreviewSize(MTCamera.PreviewSize size) {
            if (owner.canSetPreviewSize()) {
                editor.setPreviewSize(size);
            }
            return this;
        }

        @Override
        public ParametersEditor setPictureSize(MTCamera.PictureSize size) {
            if (owner.canSetPictureSize()) {
                editor.setPictureSize(size);
            }
            return this;
        }

        @Override
        public ParametersEditor setOisEnabled(boolean toggle) {
            if (owner.canSetExposure()) {
                editor.setOisEnabled(toggle);
            }
            return this;
        }

        @Override
        public ParametersEditor setBeautyLevel(int level) {
            if (owner.canSetPreviewParam()) {
                editor.setBeautyLevel(level);
            }
            return this;
        }

        @Override
        public ParametersEditor setZoom(int zoom) {
            if (owner.canSetOtherParam()) {
                editor.setZoom(zoom);
            }
            return this;
        }

        @Override
        public ParametersEditor setFocusMode(MTCamera.FocusMode focusMode) {
            if (owner.canSetFocusMode()) {
                editor.setFocusMode(focusMode);
            }
            return this;
        }

        @Override
        public ParametersEditor setFlashMode(MTCamera.FlashMode flashMode) {
            if (owner.canSetFlashMode()) {
                editor.setFlashMode(flashMode);
            }
            return this;
        }

        @Override
        public ParametersEditor setExposureCompensation(int exposure) {
            if (owner.canSetIntParam()) {
                editor.setExposureCompensation(exposure);
            }
            return this;
        }

        @Override
        public ParametersEditor setOrientationLocked(boolean locked) {
            if (owner.canSetOtherParam()) {
                editor.setOrientationLocked(locked);
            }
            return this;
        }

        @Override
        public ParametersEditor setJpegQuality(int quality) {
            if (owner.canSetIntParam()) {
                editor.setJpegQuality(quality);
            }
            return this;
        }

        @Override
        public boolean apply() {
            // Single use: the first call applies the wrapped editor and returns its result, and
            // every later call returns false without applying. Further edits need a new editor.
            if (!destroyed) {
                destroyed = true;
                return this.editor.apply();
            } else {
                AccountSdkLog.debug("ParametersEditor has been destroyed.");
                return false;
            }
        }
    }

    /**
     * A typical path is IDLE, OPENING, OPENED, PREPARED, STARTING_PREVIEW, PREVIEWING (to and from
     * FOCUSING or CAPTURING), STOPPING_PREVIEW, PREPARED; CLOSING then leads back to IDLE through
     * onCameraClosed.
     */
    public enum State {
        IDLE,
        OPENING,
        OPENED,
        PREPARED,
        STARTING_PREVIEW,
        PREVIEWING,
        STOPPING_PREVIEW,
        CAPTURING,
        FOCUSING,
        CLOSING,
    }

}
