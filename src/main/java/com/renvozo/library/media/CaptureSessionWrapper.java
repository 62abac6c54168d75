/*
 * Routes each call to whichever of two sessions it was built with: a regular CameraCaptureSession,
 * whose callbacks run on the handler, or an extension session, whose callbacks run on the
 * executor. Requests are built from a CaptureRequestHolder with the given template just before
 * they are sent. Every method checks the regular session first, so only one path runs. With an
 * extension session on a device below Android S the calls do nothing.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.camera.basecamera.v2.CaptureResultDispatcher;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraExtensionSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * One capture session, regular or extension, behind the calls the core makes: repeating and
 * single requests built from holders, stop, abort and close.
 */
public class CaptureSessionWrapper {
    private final Handler handler;
    private final Executor executor;
    private final CameraCaptureSession session;
    /**
     * Held as Object and cast only behind the SDK_INT >= S checks, because CameraExtensionSession
     * exists only from API level 31.
     */
    private final Object extensionSession;

    /**
     * Regular session: the handler is passed with each request, and the executor and extension
     * session stay null.
     */
    public CaptureSessionWrapper(Handler handler, CameraCaptureSession session) {
        this.handler = handler;
        this.executor = null;
        this.session = session;
        this.extensionSession = null;
    }

    /**
     * Extension session: the executor is passed with each request, and the handler and regular
     * session stay null.
     */
    public CaptureSessionWrapper(Executor executor, Object extensionSession) {
        this.handler = null;
        this.executor = executor;
        this.session = null;
        this.extensionSession = extensionSession;
    }

    /**
     * On a regular session the holder's capture callback receives the repeating results. On an
     * extension session an empty ExtensionCaptureCallback is passed, so the holder's callback is
     * not invoked there.
     */
    public void setRepeatingRequest(int template, CaptureRequestHolder holder) throws CameraAccessException {
        CaptureRequest request = holder.build(template);
        if (session != null) {
            session.setRepeatingRequest(request, holder.getCaptureCallback(), handler);
        } else if (extensionSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ((CameraExtensionSession) extensionSession).setRepeatingRequest(request, executor,
                    new CameraExtensionSession.ExtensionCaptureCallback() {
                    });
        }
    }

    /**
     * A single request; the listener hears of its result.
     */
    public void capture(int template, CaptureRequestHolder holder, final CaptureResultDispatcher.ResultListener listener)
            throws CameraAccessException {
        final CaptureRequest request = holder.build(template);
        if (session != null) {
            session.capture(request, new CaptureResultDispatcher(listener), handler);
        } else if (extensionSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The extension callback has no TotalCaptureResult to give, so when the sequence
            // completes the listener gets the dispatcher and the request with a null result;
            // listeners must handle a null result.
            final CaptureResultDispatcher dispatcher = new CaptureResultDispatcher(listener);
            ((CameraExtensionSession) extensionSession).capture(request, executor,
                    new CameraExtensionSession.ExtensionCaptureCallback() {
                        @Override
                        public void onCaptureSequenceCompleted(@NonNull CameraExtensionSession s, int sequenceId) {
                            if (listener != null) {
                                listener.onCaptureCompleted(dispatcher, request, null);
                            }
                        }
                    });
        }
    }

    public void stopRepeating() throws CameraAccessException {
        if (session != null) {
            session.stopRepeating();
        } else if (extensionSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ((CameraExtensionSession) extensionSession).stopRepeating();
        }
    }

    /**
     * Only the regular session aborts; with an extension session this returns without doing
     * anything.
     */
    public void abortCaptures() throws CameraAccessException {
        if (session != null) {
            session.abortCaptures();
        }
    }

    /**
     * Nothing queued on the session is kept: repeating requests stop as well.
     */
    public void resetSession() throws CameraAccessException {
        stopRepeating();
    }

    public void close() {
        if (session != null) {
            session.close();
        } else if (extensionSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Closing an extension session declares CameraAccessException; it is swallowed so
            // close never throws.
            try {
                ((CameraExtensionSession) extensionSession).close();
            } catch (CameraAccessException ignored) {
                // already closed
            }
        }
    }
}
