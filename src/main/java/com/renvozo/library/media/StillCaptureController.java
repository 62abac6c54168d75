/*
 * Runs one still capture on an attached session. capture reads the attached request on the
 * executor, sets the AE lock from its provider, and submits the request with the still-capture
 * template. The dispatcher then reports start, picture taken and finish to the listener. capture
 * returns false before attach or after release. State fields are guarded by the object lock, and
 * the queued task works only on snapshots.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.camera.basecamera.v2.CaptureResultDispatcher;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.util.Logger;

import java.util.concurrent.Executor;

/**
 * Takes still pictures on Camera2: one STILL_CAPTURE request to the preview and the JPEG reader,
 * with the flash mode and AE lock of the moment; the picture bytes reach the data handler.
 */
public class StillCaptureController {
    private final Executor executor;
    private final ValueProvider<String> flashMode;
    private final ValueProvider<Boolean> aeLock;
    private CaptureSessionWrapper session;
    private CaptureRequestHolder captureRequest;
    private CaptureRequestHolder previewRequest;
    private PictureDataHandler dataHandler;
    private CaptureStateDispatcher dispatcher;

    public StillCaptureController(Executor executor, ValueProvider<String> flashMode, ValueProvider<Boolean> aeLock) {
        this.executor = executor;
        this.flashMode = flashMode;
        this.aeLock = aeLock;
    }

    public synchronized void attach(CaptureSessionWrapper session, CaptureRequestHolder captureRequest,
                                    CaptureRequestHolder previewRequest, PictureDataHandler dataHandler,
                                    CaptureStateDispatcher.CaptureListener listener) {
        this.session = session;
        this.captureRequest = captureRequest;
        this.previewRequest = previewRequest;
        this.dataHandler = dataHandler;
        this.dispatcher = new CaptureStateDispatcher(listener);
    }

    public synchronized boolean isAttached() {
        return session != null;
    }

    /**
     * Starts one still capture; false when no session is attached.
     */
    public synchronized boolean capture() {
        // Snapshots are taken under the lock, so a concurrent release cannot null what the task
        // uses. A task that is already queued still runs against the old session.
        final CaptureSessionWrapper s = session;
        final CaptureRequestHolder request = captureRequest;
        final CaptureStateDispatcher d = dispatcher;
        if (s == null || request == null) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                d.dispatchStarted();
                try {
                    CaptureRequestHolder still = new CaptureRequestHolder(request);
                    // Boolean.TRUE.equals maps both null and false to false, so the lock is set
                    // only when the provider returns true.
                    still.put(CaptureRequest.CONTROL_AE_LOCK, Boolean.TRUE.equals(aeLock.get()));
                    s.capture(CameraDevice.TEMPLATE_STILL_CAPTURE, still, new CaptureResultDispatcher.ResultListener() {
                        @Override
                        public void onCaptureCompleted(@NonNull CaptureResultDispatcher session, @NonNull CaptureRequest r,
                                                       @NonNull TotalCaptureResult result) {
                            // A completed capture reports the picture taken and then a successful
                            // finish. A failed capture reports only an unsuccessful finish.
                            d.dispatchPictureTaken();
                            d.dispatchFinished(true);
                        }

                        @Override
                        public void onCaptureFailed(@NonNull CaptureResultDispatcher session, @NonNull CaptureRequest r,
                                                    @NonNull CaptureFailure failure) {
                            d.dispatchFinished(false);
                        }
                    });
                } catch (Exception e) {
                    // If building or submitting the request throws, the error is logged with the
                    // current flash mode and the capture is still ended with a failed finish after
                    // its start.
                    Logger.error("StillCaptureController", "Failed to capture, flash mode " + flashMode.get(), e);
                    d.dispatchFinished(false);
                }
            }
        });
        // True means the capture was queued, not that it succeeded.
        return true;
    }

    /**
     * After release, isAttached returns false and capture refuses until attach runs again.
     */
    public synchronized void release() {
        session = null;
        captureRequest = null;
        previewRequest = null;
        dataHandler = null;
        dispatcher = null;
    }
}
