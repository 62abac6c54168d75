package com.renvozo.library.media.camera.util;

import android.util.Log;

/**
 * Logs of the render thread's busiest paths, off unless switched on.
 */
public final class BusyLogger {
    private static volatile boolean enabled;
    private static volatile boolean busy;

    private BusyLogger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Marks the start (true) or end (false) of a busy span; what is logged inside it is marked so. */
    public static void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, busy ? "[busy] " + message : message);
        }
    }
}
