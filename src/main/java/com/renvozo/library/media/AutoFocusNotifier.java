package com.renvozo.library.media;

import android.hardware.camera2.CaptureResult;

/**
 * Follows the AF state of the capture results after a focus trigger and reports once when the
 * focus run has ended, locked (success) or not locked (failure).
 */
public class AutoFocusNotifier {

    public interface FocusListener {
        void onFocusFinished(boolean success);
    }

    private final FocusListener listener;
    private boolean waiting;

    public AutoFocusNotifier(FocusListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        waiting = true;
    }

    public synchronized void cancel() {
        waiting = false;
    }

    public synchronized boolean isWaiting() {
        return waiting;
    }

    /**
     * Takes the AF state of a capture result; a final state ends the wait and is reported.
     */
    public void onAfState(Integer afState) {
        boolean report;
        boolean success = false;
        synchronized (this) {
            if (!waiting || afState == null) {
                return;
            }
            switch (afState) {
                case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                    success = true;
                    report = true;
                    break;
                case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                    report = true;
                    break;
                default:
                    report = false;
                    break;
            }
            if (report) {
                waiting = false;
            }
        }
        if (report && listener != null) {
            listener.onFocusFinished(success);
        }
    }
}
