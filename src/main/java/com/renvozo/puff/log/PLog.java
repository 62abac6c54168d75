/*
 * Thin wrappers over android.util.Log that log everything under the tag "Puff". The variants that
 * take arguments run String.format only when arguments are given. On a bad pattern they log the
 * format string unchanged instead of throwing.
 */
package com.renvozo.puff.log;

import android.util.Log;

/**
 * The upload SDK's log.
 */
public final class PLog {
    private static final String TAG = "Puff";

    private PLog() {
    }

    /**
     * With no arguments the text is not formatted, so a message such as "50%" is logged as is.
     * format("%d", "x") throws IllegalFormatConversionException, a RuntimeException, so "%d" is
     * logged instead.
     */
    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void debugFormat(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void warnFormat(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void notice(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(Throwable t) {
        Log.w(TAG, t);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(Throwable t) {
        // Logs the throwable with an empty message.
        Log.e(TAG, "", t);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
