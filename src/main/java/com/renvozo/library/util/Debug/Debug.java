/*
 * Thin static wrappers over android.util.Log. Every message passes through String.valueOf, so a
 * null message is logged as the text null. The debug call without a tag uses a fixed default tag.
 */
package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * The project's log front: each level goes to android.util.Log under the caller's tag.
 */
public class Debug {

    private static final String DEFAULT_TAG = "Debug";

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
