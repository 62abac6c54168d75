/*
 * Each method compares the shared level with its own android.util.Log priority; with the default
 * INFO, verbose and debug calls (the formatted ones too) are dropped while info, warn, error and
 * exception pass, and setLevel(Log.VERBOSE) lets all through.
 */
package com.renvozo.library.analytics.sdk.utils;

import android.util.Log;

/**
 * The analytics SDK's log: writes through android.util.Log at or above the set level.
 */
public final class TeemoLog {
    /**
     * Volatile so a setLevel on one thread is seen by logging calls on others; any int is taken,
     * and one above Log.ERROR silences every method.
     */
    private static volatile int level = Log.INFO;

    private TeemoLog() {
    }

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void verbose(String tag, String msg) {
        if (level <= Log.VERBOSE) Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (level <= Log.DEBUG) Log.d(tag, msg);
    }

    public static void debug(String tag, String format, Object... args) {
        debugFormat(tag, format, args);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        // The string is formatted only when it will be logged; a bad format makes String.format
        // throw.
        if (level <= Log.DEBUG) Log.d(tag, String.format(format, args));
    }

    public static void info(String tag, String msg) {
        if (level <= Log.INFO) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (level <= Log.WARN) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (level <= Log.ERROR) Log.e(tag, msg);
    }

    public static void exception(String tag, String msg, Throwable t) {
        if (level <= Log.ERROR) Log.e(tag, msg, t);
    }
}
