package com.renvozo.library.media.camera.util;

import android.util.Log;

/**
 * Logs the steps of the camera pipeline's life (open, prepare, stop, release) while enabled; a
 * step can also go to the online log.
 */
public final class LifecycleLogger {
    private static final String TAG = "MTLifecycle";
    private static volatile boolean enabled;

    private LifecycleLogger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isOpen() {
        return enabled;
    }

    public static void log(String tag, String message, boolean online) {
        if (enabled) {
            Log.i(TAG, tag + ": " + message);
        }
        if (online) {
            com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper.log(tag, message);
        }
    }

    public static void log(String tag, String message) {
        log(tag, message, false);
    }

    public static void logDebug(String tag, String message) {
        if (enabled) {
            Log.d(TAG, tag + ": " + message);
        }
    }
}
