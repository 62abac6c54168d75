/*
 * Shared base for camera backends. It owns a dedicated camera thread and its Handler, caches the
 * back, front and current camera descriptions, and keeps one list per listener kind. Its notify
 * methods call every registered listener in registration order. Subclasses do the device work and
 * call the protected notify methods, while the public methods answer facing queries and schedule
 * work on the camera thread. Frame callbacks are the one list guarded for cross-thread use:
 * registration edits a locked list and marks it dirty, and frame dispatch copies it into a private
 * snapshot before calling out.
 */
package com.renvozo.library.media.camera.basecamera;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.MediaComponent;
import com.renvozo.library.media.renderarch.arch.annotation.CameraThread;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsBaseCamera implements BaseCamera, MediaComponent {
    /**
     * Because it is static, one instance is shared by every camera object of every subclass. It
     * starts open, so a block on it returns at once until some code closes it.
     */
    protected static final ConditionVariable sCameraReady = new ConditionVariable(true);
    /**
     * Both this and cameraThread are created in startCameraThread and set to null by
     * stopCameraThread. Once they are null, runOnCameraThread, postCameraTaskDelayed and
     * removeCameraTask do nothing.
     */
    private Handler cameraHandler;
    private HandlerThread cameraThread;

    // 回调函数
    private List<BaseCamera.ErrorListener> errorListeners = new ArrayList<>();
    private List<BaseCamera.CameraListener> cameraListeners = new ArrayList<>();
    private List<BaseCamera.PictureCallback> pictureListeners = new ArrayList<>();
    private List<BaseCamera.FrameCallback> frameCallbacks = new ArrayList<>();
    /**
     * Snapshot of frameCallbacks that dispatchPreviewFrame iterates. Only dispatchPreviewFrame
     * reads or rebuilds it, and it calls out without holding the lock. A callback that adds or
     * removes frame callbacks mid-dispatch changes frameCallbacks, not this list, so the running
     * loop is undisturbed.
     */
    private List<BaseCamera.FrameCallback> activeFrameCallbacks = new ArrayList<>();
    private List<BaseCamera.OnAutoFocusListener> autoFocusListeners = new ArrayList<>();
    private List<BaseCamera.ShutterListener> shutterListeners = new ArrayList<>();
    private List<BaseCamera.StateListener> stateListeners = new ArrayList<>();

    protected CameraInfo backCameraInfo;
    protected CameraInfo frontCameraInfo;
    /**
     * Null means no camera is current. hasCurrentCamera, isBackCamera and isFrontCamera all test
     * it, and release closes the camera only when it is non-null.
     */
    public CameraInfo currentCameraInfo;

    protected List<CameraInfo> cameraInfoList = new ArrayList<>();

    // frameCallbacks 有变更，需要同步到 activeFrameCallbacks
    private volatile boolean frameCallbacksDirty = false;
    /**
     * Guards frameCallbacks and the dirty flag during add, remove and snapshot rebuild.
     */
    private final Object frameCallbackLock = new Object();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starting the thread here means every instance has a running camera thread and a non-null
     * handler from creation until stopCameraThread runs.
     */
    public AbsBaseCamera() {
        startCameraThread();
    }

    protected void setCameraInfoList(List<CameraInfo> infos) {
        // Stores the caller's list itself, not a copy, so later changes to that list are seen by
        // getCameraInfo.
        cameraInfoList = infos;
    }

    @Override
    public boolean hasFrontCamera() {
        return frontCameraInfo != null;
    }

    protected void setFrontCameraInfo(CameraInfo info) {
        frontCameraInfo = info;
    }

    @Nullable
    @Override
    public String getBackCameraId() {
        CameraInfo backInfo = backCameraInfo;
        return backInfo != null ? backInfo.getCameraId() : null;
    }

    // Should be called in the main thread.
    @MainThread
    public void startCameraThread() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("AbsBaseCamera", "Start camera thread.");
        }
        cameraThread = new HandlerThread("MTCameraThread");
        cameraThread.start();

        // getLooper only yields a looper once the thread has started, so start must come first;
        // otherwise the handler would get no looper.
        cameraHandler = new Handler(cameraThread.getLooper());
        if (Logger.isDebugEnabled()) {
            Logger.debug("AbsBaseCamera", "startCameraThread cameraHandler obj:" + cameraHandler);
        }
    }

    @Override
    public Handler getCameraHandler() {
        return cameraHandler;
    }

    // Should be called in the main thread.
    @MainThread
    public void stopCameraThread() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("AbsBaseCamera", "Stop camera thread.");
        }
        if (cameraThread != null) {
            // quitSafely lets messages that are already due finish running. It drops delayed ones
            // not yet due, such as those queued by postCameraTaskDelayed.
            cameraThread.quitSafely();
        }
        cameraThread = null;
        cameraHandler = null;
    }

    @Override
    public boolean hasCurrentCamera() {
        return currentCameraInfo != null;
    }

    @MainThread
    @Override
    public void addCameraListener(BaseCamera.CameraListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // event however often it is added; every add method here follows the same rule.
        if (null != listener && !cameraListeners.contains(listener)) {
            cameraListeners.add(listener);
        }
    }

    @Override
    public void addAutoFocusListener(BaseCamera.OnAutoFocusListener listener) {
        if (null != listener && !autoFocusListeners.contains(listener)) {
            autoFocusListeners.add(listener);
        }
    }

    protected void notifyFocusOptChanged(@MTCamera.FocusOptType int focusOptType) {
        // The size is re-read on every pass, so a listener added on this thread during the
        // dispatch is also called in the same pass.
        for (int i = 0; i < autoFocusListeners.size(); ++i) {
            autoFocusListeners.get(i).onFocusOptChanged(focusOptType);
        }
    }

    @Override
    public boolean removeFrameCallback(BaseCamera.FrameCallback callback) {
        synchronized (frameCallbackLock) {
            if (null != callback && frameCallbacks.contains(callback)) {
                // Setting the flag makes the next dispatchPreviewFrame rebuild its snapshot. A
                // frame already being dispatched still reaches the removed callback.
                frameCallbacksDirty = true;
                return frameCallbacks.remove(callback);
            }
            return false;
        }
    }

    @Override
    public void addFrameCallback(BaseCamera.FrameCallback callback) {
        synchronized (frameCallbackLock) {
            if (null != callback && !frameCallbacks.contains(callback)) {
                // The new callback receives frames only from the next dispatchPreviewFrame, which
                // sees the flag and rebuilds its snapshot.
                frameCallbacks.add(callback);
                frameCallbacksDirty = true;
            }
        }
    }

    protected void notifyAutoFocusStart() {
        for (int i = 0; i < autoFocusListeners.size(); ++i) {
            autoFocusListeners.get(i).onAutoFocusStart();
        }
    }

    protected void notifyCameraReady() {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onCameraReady();
        }
    }

    @CameraThread
    protected void notifyCameraOpening() {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onCameraOpening(this);
        }
    }

    @MainThread
    @Override
    public void addPictureListener(BaseCamera.PictureCallback listener) {
        if (null != listener && !pictureListeners.contains(listener)) {
            pictureListeners.add(listener);
        }
    }

    @Override
    public void runOnCameraThread(Runnable runnable) {
        // After stopCameraThread the handler is null, and the runnable is dropped without running.
        if (null != cameraHandler) {
            // 有可能已经在CameraThread中，这时直接运行，可以早一轮
            if (Thread.currentThread() == cameraThread) {
                // Running inline means this runnable executes before anything already queued on
                // the camera thread.
                runnable.run();
            } else {
                cameraHandler.post(runnable);
            }
        }
    }

    @Override
    public boolean isBackCamera() {
        // The field is read once into a local so the null test and both comparisons see the same
        // object. A camera counts as back-facing if it is the cached back camera or if it reports
        // the BACK_FACING facing string, so a second back camera with its own CameraInfo also
        // matches.
        CameraInfo current = currentCameraInfo;
        return null != current && (current == backCameraInfo
                || "BACK_FACING".equals(current.getFacing()));
    }

    @CameraThread
    protected void notifyCameraEvent(@NonNull String event) {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onCameraEvent(this, event);
        }
    }

    @Override
    public void addErrorListener(BaseCamera.ErrorListener listener) {
        if (null != listener && !errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }

    /**
     * Empty defaults for the lifecycle hooks; subclasses override only the ones they need.
     */
    @Override
    public void onEvent(final String type, final String data) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void addStateListener(StateListener listener) {
        if (null != listener && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    @CameraThread
    public void notifyCameraOpened(@NonNull CameraInfo cameraInfo) {
        if (Logger.isInfoEnabled()) {
            Logger.info("AbsBaseCamera", "open success:" + cameraInfo);
        }
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onCameraOpened(this, cameraInfo);
        }
    }

    @Override
    public void addShutterListener(ShutterListener listener) {
        if (null != listener && !shutterListeners.contains(listener)) {
            shutterListeners.add(listener);
        }
    }

    @Override
    public CameraInfo getCameraInfo(String cameraId) {
        // Linear search by id that returns the first match, or null when none matches, including
        // when the list is empty.
        for (CameraInfo cameraInfo : cameraInfoList) {
            if (cameraInfo.getCameraId().equals(cameraId)) {
                return cameraInfo;
            }
        }
        return null;
    }

    @CameraThread
    protected void notifyCameraClosed() {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onCameraClosed(this);
        }
    }

    @CameraThread
    protected void notifyPreviewStarted() {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onPreviewStarted(this);
        }
    }

    protected void notifyPictureStarted() {
        for (int i = 0; i < pictureListeners.size(); ++i) {
            pictureListeners.get(i).onPictureStart();
        }
    }

    @CameraThread
    protected void notifyPreviewStopped() {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onPreviewStopped(this);
        }
    }

    @CameraThread
    protected void notifyAfterStopPreview() {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onAfterStopPreview(this);
        }
    }

    /**
     * The Camera2 core's name for the start of a preview.
     */
    @CameraThread
    protected void notifyStartPreview() {
        notifyPreviewStarted();
    }

    /**
     * The camera is ready to start a preview: the Camera2 core's name.
     */
    protected void notifyCameraPrepared() {
        // Fires onCameraResumed on each camera listener, the same event notifyPreviewPaused sends.
        notifyPreviewPaused();
    }

    protected void notifyPreviewPaused(){
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onCameraResumed(this);
        }
    }

    @CameraThread
    protected void notifyCameraReleased() {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onCameraReleased(this);
        }
    }

    protected void notifyCameraParamChanged(String key) {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onCameraParamChanged(key);
        }
    }

    protected void notifyPictureCaptured() {
        for (int i = 0; i < pictureListeners.size(); ++i) {
            pictureListeners.get(i).onPictureCaptured();
        }
    }

    protected void notifyFlashModeChanged(String flashMode) {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onFlashModeChanged(flashMode);
        }
    }

    protected void notifyPictureSaved(PictureInfo info) {
        // The take-picture statistics event is ended before any listener runs, so its timing does
        // not include listener work.
        EventsStatisticsManager.getInstance().getTakePictureEvent().end();
        for (int i = 0; i < pictureListeners.size(); ++i) {
            pictureListeners.get(i).onPictureSaved(info);
        }
    }

    @Override
    public boolean hasBackCamera() {
        return backCameraInfo != null;
    }

    protected void notifyPictureSizeChanged(PictureSize pictureSize) {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onPictureSizeChanged(pictureSize);
        }
    }

    @WorkerThread
    protected void dispatchPreviewFrame(byte[] data, final int width, final int height) {
        // The volatile read lets most frames skip the lock when no add or remove has happened
        // since the last snapshot.
        if (frameCallbacksDirty) {
            synchronized (frameCallbackLock) {
                // check again to avoid another thread entry
                if (frameCallbacksDirty) {
                    // The snapshot is rebuilt and the flag cleared while holding the lock. An add
                    // or remove racing with this copy either lands in the copy or sets the flag
                    // again, so the next frame picks it up.
                    activeFrameCallbacks.clear();
                    if (frameCallbacks != null) {
                        activeFrameCallbacks.addAll(frameCallbacks);
                    }
                    frameCallbacksDirty = false;
                }
            }
        }
        for (int i = 0; i < activeFrameCallbacks.size(); ++i) {
            // The same data array goes to each callback in turn, so a callback that writes into it
            // changes what later callbacks see.
            activeFrameCallbacks.get(i).onPreviewFrame(data, width, height);
        }
    }

    protected void notifyPreviewSizeChanged(PreviewSize previewSize) {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onPreviewSizeChanged(previewSize);
        }
    }

    protected void notifyShutter() {
        for (int i = 0; i < shutterListeners.size(); ++i) {
            shutterListeners.get(i).onShutter();
        }
    }

    protected void notifyStateChanged(boolean isResume) {
        // The count is fixed before the loop, unlike the other notify methods. With two listeners,
        // a third added during dispatch is not called until the next state change.
        final int N = stateListeners.size();
        for (int i = 0; i < N; ++i) {
            stateListeners.get(i).onStateChanged(isResume);
        }
    }

    protected void notifyZoomChanged(float zoom) {
        for (int i = 0; i < cameraListeners.size(); ++i) {
            cameraListeners.get(i).onZoomChanged(zoom);
        }
    }

    protected boolean hasFrameCallbacks() {
        // Reports the registered list, not the dispatch snapshot, so the answer changes as soon as
        // a callback is added or removed.
        return !frameCallbacks.isEmpty();
    }

    protected void notifyAutoFocusDone() {
        for (int i = 0; i < autoFocusListeners.size(); ++i) {
            autoFocusListeners.get(i).onAutoFocusDone();
        }
    }

    @Override
    public boolean isFrontCamera() {
        // Same test as isBackCamera, using the cached front camera and the FRONT_FACING facing
        // string.
        CameraInfo current = currentCameraInfo;
        return null != current && (current == frontCameraInfo
                || "FRONT_FACING".equals(current.getFacing()));
    }

    protected void notifyPictureFailed() {
        for (int i = 0; i < pictureListeners.size(); ++i) {
            pictureListeners.get(i).onPictureFailed();
        }
    }

    /**
     * Logs at info level, then passes the same message to each error listener's onOpenError;
     * notifyOpenInterError does the same with onOpenInterError.
     */
    @AnyThread
    public void notifyOpenError(String error) {
        if (Logger.isInfoEnabled()) {
            Logger.info("AbsBaseCamera", "open error:" + error);
        }
        for (int i = 0; i < errorListeners.size(); ++i) {
            errorListeners.get(i).onOpenError(error);
        }
    }

    public void notifyOpenInterError(String error) {
        if (Logger.isInfoEnabled()) {
            Logger.info("AbsBaseCamera", "open inter error:" + error);
        }
        for (int i = 0; i < errorListeners.size(); ++i) {
            errorListeners.get(i).onOpenInterError(error);
        }
    }

    @Nullable
    @Override
    public String getFrontCameraId() {
        CameraInfo frontInfo = frontCameraInfo;
        return frontInfo != null ? frontInfo.getCameraId() : null;
    }

    protected void notifyAutoFocusCancel() {
        for (int i = 0; i < autoFocusListeners.size(); ++i) {
            autoFocusListeners.get(i).onAutoFocusCancel();
        }
    }

    public void removeCameraTask(Runnable runnable) {
        // The handler is copied to a local so that a stopCameraThread nulling the field between
        // the check and the call cannot cause a null dereference. When the handler is already
        // null, nothing happens.
        Handler handler = cameraHandler;
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void postCameraTaskDelayed(Runnable runnable, long delayMillis) {
        Handler handler = cameraHandler;
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    protected void setBackCameraInfo(CameraInfo info) {
        backCameraInfo = info;
    }

    @MainThread
    @Override
    public void release() {
        // The camera is closed first. Thread shutdown is then queued behind everything already
        // posted to the camera thread, so earlier camera tasks run before the looper quits. If
        // release is called on the camera thread itself, the shutdown runs at once.
        if (hasCurrentCamera()) {
            closeCamera();
        }
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AbsBaseCamera", "Release camera.");
                }
                stopCameraThread();
            }
        });
    }

}
