/*
 * Sends messages to android.util.Log at each level under the fixed tag TAG. errorWithTag is the
 * only method that takes the caller's own tag. The private constructor leaves only the static
 * methods.
 */
package com.renvozo.media.tools.utils.debug;

import android.util.Log;

/**
 * Log of the media tools (editor, filters) under one tag.
 */
public final class Logger {
    public static final String TAG = "MediaTools";

    private Logger() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void errorWithTag(String tag, String msg) {
        Log.e(tag, msg);
    }
}
