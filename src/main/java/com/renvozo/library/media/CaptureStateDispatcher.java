/*
 * Forwards the three steps of a still capture (started, picture taken, and finished with a success
 * flag) to one listener fixed at construction.
 */
package com.renvozo.library.media;

/**
 * Tells the steps of a still capture to its listener.
 */
public class CaptureStateDispatcher {

    public interface CaptureListener {
        void onCaptureStarted();

        void onPictureTaken();

        void onCaptureFinished(boolean successful);
    }

    /**
     * May be null; every dispatch method then does nothing.
     */
    private final CaptureListener listener;

    public CaptureStateDispatcher(CaptureListener listener) {
        this.listener = listener;
    }

    public void dispatchStarted() {
        if (listener != null) {
            listener.onCaptureStarted();
        }
    }

    public void dispatchPictureTaken() {
        if (listener != null) {
            listener.onPictureTaken();
        }
    }

    public void dispatchFinished(boolean successful) {
        if (listener != null) {
            listener.onCaptureFinished(successful);
        }
    }
}
