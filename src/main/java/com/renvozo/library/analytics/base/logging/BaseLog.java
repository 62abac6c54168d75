/*
 * Hands each call to TeemoLog unchanged, so the base module's log follows TeemoLog's level and
 * output.
 */
package com.renvozo.library.analytics.base.logging;

import com.renvozo.library.analytics.sdk.utils.TeemoLog;

/**
 * The base module's log; the same output as TeemoLog.
 */
public final class BaseLog {
    private BaseLog() {
    }

    public static int getLevel() {
        return TeemoLog.getLevel();
    }

    public static void verbose(String tag, String msg) {
        TeemoLog.verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        TeemoLog.debug(tag, msg);
    }

    public static void debug(String tag, String format, Object... args) {
        // String.format runs before TeemoLog sees the message, whatever the level, and throws if
        // the arguments do not fit the format.
        TeemoLog.debug(tag, String.format(format, args));
    }

    public static void info(String tag, String msg) {
        TeemoLog.info(tag, msg);
    }

    public static void info(String tag, String format, Object... args) {
        TeemoLog.info(tag, String.format(format, args));
    }

    public static void warn(String tag, String msg) {
        TeemoLog.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        TeemoLog.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        // The Throwable variant goes to TeemoLog.exception, not to error.
        TeemoLog.exception(tag, msg, t);
    }
}
