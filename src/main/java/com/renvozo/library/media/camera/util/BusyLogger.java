package com.renvozo.library.media.camera.util;

import android.util.Log;

/**
 * Logs of the render thread's busiest paths, off unless switched on.
 */
public final class BusyLogger {
    private static volatile boolean enabled;

    private BusyLogger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
