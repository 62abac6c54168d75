/*
 * Routes a capture session's completed and failed results to one ResultListener. It passes itself,
 * not the CameraCaptureSession, as the first argument. Only these two callbacks are forwarded; the
 * other CaptureCallback methods keep their default behaviour. With a null listener, every result
 * is dropped.
 */
package com.renvozo.library.media.camera.basecamera.v2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

/**
 * The capture callback of a session: hands completed results to its listener.
 */
public class CaptureResultDispatcher extends CameraCaptureSession.CaptureCallback {

    /**
     * Receives results; each method does nothing unless overridden.
     */
    public static class ResultListener {
        /**
         * Both listener methods are empty by default, so a subclass overrides only the outcome it
         * cares about.
         */
        public void onCaptureCompleted(@NonNull CaptureResultDispatcher session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
        }

        public void onCaptureFailed(@NonNull CaptureResultDispatcher session, @NonNull CaptureRequest request,
                                    @NonNull CaptureFailure failure) {
        }
    }

    /**
     * Fixed at construction and may be null; the two callbacks check it on every call.
     */
    private final ResultListener listener;

    public CaptureResultDispatcher(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                   @NonNull TotalCaptureResult result) {
        if (listener != null) {
            // The dispatcher, not the session object, goes to the listener, so the listener can
            // tell which dispatcher a result came through.
            listener.onCaptureCompleted(this, request, result);
        }
    }

    @Override
    public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                @NonNull CaptureFailure failure) {
        if (listener != null) {
            listener.onCaptureFailed(this, request, failure);
        }
    }
}
