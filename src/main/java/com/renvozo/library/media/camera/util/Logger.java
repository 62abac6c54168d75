/*
 * Routes the library's log lines to android.util.Log behind static switches. The master switch
 * starts on and gates nearly every output method. Trace and frequent lines also need their own
 * switch, and both of those start off. Online lines are the exception: they print when either the
 * master switch or the online switch is on. The many error, exception and throwable variants all
 * end in error(tag, msg, t) or error(tag, t).
 */
package com.renvozo.library.media.camera.util;

import android.util.Log;

/**
 * The camera library's log: tagged lines to android.util.Log, switched on and off as a whole.
 */
public final class Logger {
    /**
     * volatile, so a switch flipped on one thread is seen by logging calls on other threads
     * without locking.
     */
    private static volatile boolean enabled = true;
    private static volatile boolean traceEnabled = false;
    private static volatile boolean frequentEnabled = false;
    private static volatile boolean onlineLogEnabled = false;

    private Logger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setTraceEnabled(boolean enable) {
        traceEnabled = enable;
    }

    public static void setFrequentEnabled(boolean enable) {
        frequentEnabled = enable;
    }

    public static void setOnlineLogEnabled(boolean enable) {
        onlineLogEnabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The debug, info and verbose checks all just report the master switch; there is no separate
     * filtering by level.
     */
    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static boolean isInfoEnabled() {
        return enabled;
    }

    public static boolean isVerboseEnabled() {
        return enabled;
    }

    public static boolean isTraceEnabled() {
        return enabled && traceEnabled;
    }

    public static boolean isFrequentEnabled() {
        return enabled && frequentEnabled;
    }

    /**
     * Unlike the other checks, this one does not consult the master switch.
     */
    public static boolean isOnlineLogEnabled() {
        return onlineLogEnabled;
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void trace(String tag, String msg) {
        if (isTraceEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void logFrequent(String tag, String msg) {
        if (isFrequentEnabled()) {
            Log.v(tag, msg);
        }
    }

    public static void onlineLog(String tag, String msg) {
        // OR rather than AND: with the master switch off, online lines still print as long as
        // onlineLogEnabled is on.
        if (enabled || onlineLogEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.w(tag, msg, t);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.e(tag, msg, t);
        }
    }

    /**
     * The message is String.valueOf(t), so a null throwable is logged with the text "null".
     */
    public static void error(String tag, Throwable t) {
        if (enabled) {
            Log.e(tag, String.valueOf(t), t);
        }
    }

    /**
     * This and the wrappers below only add names; each passes straight to an error overload, so
     * all of them share its master-switch gate.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void exception(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logException(String tag, Throwable t) {
        error(tag, t);
    }

    public static void printException(String tag, Throwable t) {
        error(tag, t);
    }

    public static void printThrowable(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logThrowable(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
