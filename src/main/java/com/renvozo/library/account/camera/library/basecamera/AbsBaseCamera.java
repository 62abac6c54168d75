package com.renvozo.library.account.camera.library.basecamera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renvozo.library.account.camera.library.MTCamera.CameraError;
import com.renvozo.library.account.camera.library.MTCamera.FlashMode;
import com.renvozo.library.account.camera.library.MTCamera.FocusMode;
import com.renvozo.library.account.camera.library.MTCamera.PictureInfo;
import com.renvozo.library.account.camera.library.MTCamera.PictureSize;
import com.renvozo.library.account.camera.library.MTCamera.PreviewSize;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base camera that keeps the registered listeners, notifies them on the main thread and runs
 * camera work on its own camera thread.
 */
public abstract class AbsBaseCamera implements BaseCamera {
    /**
     * The camera thread. It is running until {@link #stopCameraThread} is invoked.
     */
    private HandlerThread cameraThread;
    /**
     * Handler running on the camera thread.
     */
    private Handler cameraHandler;
    /**
     * Listeners that are called with camera errors.
     */
    private List<OnCameraErrorListener> errorListeners = new ArrayList<>();
    /**
     * Listeners that are called back when the camera state changed.
     */
    private List<OnCameraStateChangedListener> stateListeners = new ArrayList<>();
    /**
     * Listener callback camera state related to jpeg capture.
     */
    private List<OnTakeJpegPictureListener> jpegListeners = new ArrayList<>();
    /**
     * Preview frame callback listener.
     */
    private List<OnPreviewFrameListener> previewFrameListeners = new ArrayList<>();
    /**
     * Listener callback camera state related to autofocus.
     */
    private List<OnAutoFocusListener> autoFocusListeners = new ArrayList<>();
    /**
     * Listener callback camera state related to shutter.
     */
    private List<OnShutterListener> shutterListeners = new ArrayList<>();
    /**
     * List of all {@link CameraInfoImpl} objects.
     */
    protected List<CameraInfoImpl> cameraInfos = new ArrayList<>();
    /**
     * Info object representing currently opened camera.
     */
    protected CameraInfoImpl openedCameraInfo;
    /**
     * Info object of the back-facing camera.
     */
    protected CameraInfoImpl backFacingCameraInfo;
    /**
     * Info object of the front-facing camera.
     */
    protected CameraInfoImpl frontFacingCameraInfo;
    /**
     * Handler running on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each instance starts its own camera thread here, so getCameraHandler is non-null from
     * construction until stopCameraThread runs. Every instance has to be released, or its thread
     * keeps running.
     */
    public AbsBaseCamera() {
        startCameraThread();
    }

    @Override
    public boolean hasFrontFacingCamera() {
        // Only the field is checked; it stays set until a subclass calls
        // setFrontFacingCameraInfo(null).
        return frontFacingCameraInfo != null;
    }

    @Override
    public boolean hasBackFacingCamera() {
        return backFacingCameraInfo != null;
    }

    /**
     * Gets the id of the back-facing camera.
     *
     * @return Its camera id or {@code null} if there is no back-facing camera.
     * @see {@link #isCameraActive()}
     */
    @Override
    @Nullable
    public String getBackFacingCameraId() {
        // The field is read once into a local, so the null check and getCameraId() use the same
        // object even if another thread replaces backFacingCameraInfo in between.
        CameraInfoImpl backFacingCameraInfo = this.backFacingCameraInfo;
        return backFacingCameraInfo != null ? backFacingCameraInfo.getCameraId() : null;
    }

    /**
     * Gets camera handler.
     *
     * @return the handler for camera thread
     */
    @Override
    public Handler getCameraHandler() {
        // Returns null after stopCameraThread has run. Callers posting to it must handle that
        // case.
        return cameraHandler;
    }

    /**
     * Check, if the camera is opened.
     *
     * @return {@code true} if camera is opened, {@code false} otherwise
     */
    @Override
    public boolean isCameraOpened() {
        // Being opened depends only on openedCameraInfo. It is tracked apart from
        // backFacingCameraInfo.
        return openedCameraInfo != null;
    }


    @Override
    @MainThread
    public void addJpegPictureListener(OnTakeJpegPictureListener listener) {
        // Null is ignored and duplicates are not checked. A listener added twice is called twice
        // for every picture event.
        if (listener != null) {
            jpegListeners.add(listener);
        }
    }

    /**
     * Helper method to call all callbacks  {@link OnAutoFocusListener#onAutoFocusSuccess()}.
     */
    protected void notifyAutoFocusSuccess() {
        // Every notify* helper except notifyPreviewFrame posts to the main looper, so listeners
        // always run on the main thread, whatever thread the camera work runs on. Events reach
        // listeners in the order they were posted.
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                // size() is read on every pass, so a listener added during dispatch is called in
                // the same pass. Listeners run in the order they were added.
                for (int i = 0; i < autoFocusListeners.size(); i++) {
                    autoFocusListeners.get(i).onAutoFocusSuccess();
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks  {@link OnCameraStateChangedListener#onCameraOpening(BaseCamera)}.
     */
    protected void notifyCameraOpening() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraOpening(AbsBaseCamera.this);
                }
            }
        });
    }

    @MainThread
    @Override
    public void addCameraStateListener(OnCameraStateChangedListener listener) {
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    /**
     * Helper method to call all callbacks  {@link OnCameraStateChangedListener#onCameraFailed(BaseCamera, CameraError)}
     * and post it to main handler looper so that it's called from UI thread.
     *
     * @param error Camera failed because of error
     */
    protected void notifyCameraFailed(@NonNull final CameraError error) {
        // The error is captured when the notification is posted. It is delivered to state
        // listeners only; notifyCameraError reaches the separate error listeners.
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraFailed(AbsBaseCamera.this, error);
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks  {@link OnCameraStateChangedListener#onCameraInfoChanged(BaseCamera, CameraInfoImpl)}.
     */
    protected void notifyCameraInfoChanged(@NonNull final CameraInfoImpl info) {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraInfoChanged(AbsBaseCamera.this, info);
                }
            }
        });
    }

    @Override
    public void addAutoFocusListener(OnAutoFocusListener listener) {
        if (listener != null) {
            autoFocusListeners.add(listener);
        }
    }

    /**
     * Helper method to call all callbacks  {@link OnCameraStateChangedListener#onPreviewStarted(BaseCamera)}.
     */
    protected void notifyPreviewStarted() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPreviewStarted(AbsBaseCamera.this);
                }
            }
        });
    }

    @Override
    public void addCameraErrorListener(OnCameraErrorListener listener) {
        if (listener != null) {
            errorListeners.add(listener);
        }
    }

    @Override
    public void addPreviewFrameListener(OnPreviewFrameListener listener) {
        if (listener != null) {
            previewFrameListeners.add(listener);
        }
    }

    @Override
    public void addShutterListener(OnShutterListener listener) {
        // This is the only add method that skips duplicates, using equals().
        if (listener != null && !shutterListeners.contains(listener)) {
            shutterListeners.add(listener);
        }
    }

    /**
     * Helper method to call all callbacks  {@link OnCameraStateChangedListener#onFlashModeChanged(FlashMode)}.
     */
    protected void notifyFlashModeChanged(final FlashMode mode) {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onFlashModeChanged(mode);
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks  {@link OnCameraStateChangedListener#onFocusModeChanged(FocusMode)}.
     */
    protected void notifyFocusModeChanged(final FocusMode mode) {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onFocusModeChanged(mode);
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks {@link OnTakeJpegPictureListener#onPictureInfo(PictureInfo)}.
     */
    protected void notifyPictureInfo(final PictureInfo info) {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < jpegListeners.size(); i++) {
                    jpegListeners.get(i).onPictureInfo(info);
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks {@link OnCameraStateChangedListener#onPictureSizeChanged(PictureSize)}.
     */
    protected void notifyPictureSizeChanged(final PictureSize size) {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPictureSizeChanged(size);
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks  {@link OnPreviewFrameListener#onPreviewFrame(byte[])}.
     */
    @WorkerThread
    protected void notifyPreviewFrame(final byte[] data) {
        // This is not posted. Listeners run synchronously on the calling thread, in order, and all
        // receive the same array instance, so a slow listener delays every later one.
        for (int i = 0; i < previewFrameListeners.size(); i++) {
            previewFrameListeners.get(i).onPreviewFrame(data);
        }
    }

    /**
     * Helper method to call all callbacks  {@link OnCameraStateChangedListener#onPreviewSizeChanged(PreviewSize)}.
     */
    protected void notifyPreviewSizeChanged(final PreviewSize size) {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPreviewSizeChanged(size);
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks  {@link OnShutterListener#onShutter()}.
     */
    protected void notifyShutter() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < shutterListeners.size(); i++) {
                    shutterListeners.get(i).onShutter();
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks  {@link OnTakeJpegPictureListener#onPictureTaken()} and
     * post it to main handler looper so that it's called from UI thread.
     */
    protected void notifyPictureTaken() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < jpegListeners.size(); i++) {
                    jpegListeners.get(i).onPictureTaken();
                }
            }
        });
    }

    /**
     * Find listed camera info for the specified camera id.
     *
     * @param cameraId Camera id from which to return a camera info.
     * @return Camera info with the given id, {@code null} if none is listed.
     */
    protected CameraInfoImpl findCameraInfo(String cameraId) {
        for (CameraInfoImpl cameraInfo : cameraInfos) {
            // The first match wins. Ids come from String.valueOf(int) and are never null, so a
            // null cameraId matches nothing and null is returned.
            if (cameraInfo.getCameraId().equals(cameraId)) {
                return cameraInfo;
            }
        }
        return null;
    }

    /**
     * Helper method to call all callbacks,  {@link OnCameraErrorListener#onCameraError(CameraError)}
     * and post it to main handler looper so that it's called from UI thread.
     *
     * @param error The type of error
     */
    protected void notifyCameraError(final CameraError error) {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (OnCameraErrorListener listener : errorListeners) {
                    listener.onCameraError(error);
                }
            }
        });
    }

    /**
     * Remove runnable from main handler looper which have not been executed so far.
     *
     * @param runnable Runnable to be removed
     */
    protected void removeMainCallbacks(Runnable runnable) {
        // Only a runnable that has not yet run, and that is the same instance that was posted, is
        // removed.
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * Post the specified runnable in the camera handler looper queue, so that it is executed in
     * camera's thread.
     *
     * @param runnable Runnable to be executed from camera thread.
     */
    protected void postToCameraHandler(Runnable runnable) {
        // The field is copied once because stopCameraThread clears it. After the thread is
        // stopped, the runnable is dropped and never run.
        Handler cameraHandler = this.cameraHandler;
        if (cameraHandler != null) {
            cameraHandler.post(runnable);
        }
    }

    /**
     * Post the specified runnable in the main handler looper queue, so that it is executed in UI's
     * thread.
     *
     * @param runnable Runnable to be executed from UI thread.
     */
    protected void postToMainHandler(Runnable runnable) {
        // The main looper is never stopped here, so notifications posted during or after release
        // are still delivered.
        mainHandler.post(runnable);
    }

    /**
     * Add info for a camera.
     *
     * @param cameraInfo Camera info to be added.
     */
    protected void addCameraInfo(CameraInfoImpl cameraInfo) {
        // There is no duplicate check. findCameraInfo returns the first entry with a given id.
        cameraInfos.add(cameraInfo);
    }

    /**
     * Post the specified runnable in the main handler looper queue, so that it is executed in
     * UI's thread, after the specified delay.
     *
     * @param runnable    Runnable to be executed from UI thread.
     * @param delayMillis The delay (in milliseconds) until the Runnable will be executed.
     */
    protected void postToMainHandlerDelayed(Runnable runnable, long delayMillis) {
        // The delay counts on the uptime clock, so time spent in deep sleep does not count toward
        // it.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Helper method to call all callbacks {@link OnCameraStateChangedListener#onCameraPrepared(BaseCamera)}.
     */
    protected void notifyCameraPrepared() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraPrepared(AbsBaseCamera.this);
                }
            }
        });
    }

    /**
     * Set the specified camera info as the back-facing camera's info.
     */
    protected void setBackFacingCameraInfo(CameraInfoImpl backFacingCameraInfo) {
        // No listener is notified. Callers that need onCameraInfoChanged must call
        // notifyCameraInfoChanged themselves.
        this.backFacingCameraInfo = backFacingCameraInfo;
    }

    /**
     * Set the specified camera info as the front-facing camera's info.
     */
    protected void setFrontFacingCameraInfo(CameraInfoImpl frontFacingCameraInfo) {
        // Passing null clears it, and then hasFrontFacingCamera returns false.
        this.frontFacingCameraInfo = frontFacingCameraInfo;
    }

    /**
     * Helper method to call all callbacks {@link OnCameraStateChangedListener#onCameraClosing(BaseCamera)}.
     */
    protected void notifyCameraClosing() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraClosing(AbsBaseCamera.this);
                }
            }
        });
    }

    /**
     * Start the thread in which the camera runs.
     * <p>
     * Called from the constructor.
     */
    @MainThread
    public void startCameraThread() {
        AccountSdkLog.debug("Start camera thread.");
        cameraThread = new HandlerThread("MTCameraThread");
        cameraThread.start();
        // getLooper() blocks until the new thread has prepared its looper, so the handler is bound
        // to a running looper before the constructor returns.
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    /**
     * Helper method to call all callbacks {@link OnTakeJpegPictureListener#onPictureStart()}.
     */
    protected void notifyPictureStart() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < jpegListeners.size(); i++) {
                    jpegListeners.get(i).onPictureStart();
                }
            }
        });
    }

    /**
     * Stop the thread in which the camera is running.
     * <p>
     * Called from {@link #release()}.
     */
    @MainThread
    public void stopCameraThread() {
        AccountSdkLog.debug("Stop camera thread.");
        // recycle the camera thread
        if (cameraThread != null) {
            cameraThread.quitSafely();
        }
        // quitSafely still runs messages that are already due and drops delayed ones. Clearing
        // both fields turns later postToCameraHandler calls into no-ops.
        cameraThread = null;
        cameraHandler = null;
    }

    /**
     * Helper method to call all callbacks {@link OnCameraStateChangedListener#onPreviewStopped(BaseCamera)}.
     */
    protected void notifyPreviewStopped() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPreviewStopped(AbsBaseCamera.this);
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks {@link OnCameraStateChangedListener#onCameraClosed(BaseCamera)}.
     */
    protected void notifyCameraClosed() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraClosed(AbsBaseCamera.this);
                }
            }
        });
    }


    /**
     * Helper method to call all callbacks {@link OnCameraStateChangedListener#onCameraOpened(BaseCamera, CameraInfoImpl)}.
     */
    protected void notifyCameraOpened(@NonNull final CameraInfoImpl info) {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraOpened(AbsBaseCamera.this, info);
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks {@link OnCameraStateChangedListener#onPreviewStarting(BaseCamera)}.
     */
    protected void notifyPreviewStarting() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPreviewStarting(AbsBaseCamera.this);
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks {@link OnCameraStateChangedListener#onPreviewStopping(BaseCamera)}.
     */
    protected void notifyPreviewStopping() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPreviewStopping(AbsBaseCamera.this);
                }
            }
        });
    }

    /**
     * Check, if the camera is active.
     *
     * @return {@code true} if camera is active, {@code false} otherwise
     */
    @Override
    public boolean isCameraActive() {
        // Independent of isCameraOpened; the two flags are set through different fields.
        return backFacingCameraInfo != null;
    }

    /**
     * Helper method to call all callbacks of {@link OnTakeJpegPictureListener#onPictureFailed()}.
     */
    protected void notifyPictureFailed() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (OnTakeJpegPictureListener stateListener : jpegListeners) {
                    stateListener.onPictureFailed();
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks {@link OnAutoFocusListener#onAutoFocusStart()}.
     */
    protected void notifyAutoFocusStart() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < autoFocusListeners.size(); i++) {
                    autoFocusListeners.get(i).onAutoFocusStart();
                }
            }
        });
    }

    @Override
    @MainThread
    public void release() {
        // The camera is closed first, from the calling thread, so it is shut down before the
        // thread stop is queued.
        if (isCameraOpened()) {
            closeCamera();
        }
        // The stop is queued on the camera thread itself, behind any runnables already there, so
        // earlier camera work still finishes before the looper quits. If the thread is already
        // stopped, nothing is posted.
        postToCameraHandler(new Runnable() {
            @Override
            public void run() {
                AccountSdkLog.debug("Release camera.");
                stopCameraThread();
            }
        });
    }

    /**
     * Check, if the front-facing camera info is the opened camera info.
     *
     * @return {@code true} if the front-facing camera info is the opened one, {@code false} otherwise
     */
    @Override
    public boolean isFrontFacingCameraOpened() {
        // This is a reference comparison, not an id comparison. It is also true when both are
        // null, i.e. nothing is opened and there is no front-facing camera.
        return openedCameraInfo == frontFacingCameraInfo;
    }

    /**
     * Gets the front-facing camera id.
     *
     * @return the front-facing camera id
     */
    @Override
    @Nullable
    public String getFrontFacingCameraId() {
        // Copied to a local for the same reason as in getBackFacingCameraId.
        CameraInfoImpl frontFacingCameraInfo = this.frontFacingCameraInfo;
        return frontFacingCameraInfo != null ? frontFacingCameraInfo.getCameraId() : null;
    }

    /**
     * Helper method to call all callbacks {@link OnAutoFocusListener#onAutoFocusCancel()}.
     */
    protected void notifyAutoFocusCancel() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < autoFocusListeners.size(); i++) {
                    autoFocusListeners.get(i).onAutoFocusCancel();
                }
            }
        });
    }

    /**
     * Helper method to call all callbacks {@link OnAutoFocusListener#onAutoFocusFail()}.
     */
    protected void notifyAutoFocusFail() {
        postToMainHandler(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < autoFocusListeners.size(); i++) {
                    autoFocusListeners.get(i).onAutoFocusFail();
                }
            }
        });
    }
}
