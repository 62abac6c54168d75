package com.renvozo.library.media.camera.util;

import android.util.Log;

/**
 * Logs of things that happen every frame, off unless switched on.
 */
public final class FrequentLogger {
    private static volatile boolean enabled;

    private FrequentLogger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
