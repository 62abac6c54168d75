/*
 * Gates logcat output by the enum's order: a message is written only when its level's ordinal is
 * at or above the set level's. Nothing is written while the level is NONE, the starting value.
 * log, error with a throwable, and printException forward to debug or exception, so each follows
 * the same gate.
 */
package com.renvozo.library.account.util;

import android.util.Log;

/**
 * The account SDK's log: everything goes to logcat under one tag while the level is not NONE.
 */
public class AccountSdkLog {
    public enum DebugLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR, NONE
    }

    private static final String TAG = "AccountSdk";
    private static DebugLevel debugLevel = DebugLevel.NONE;

    public static DebugLevel getDebugLevel() {
        return debugLevel;
    }

    public static void setDebugLevel(DebugLevel level) {
        // A null level switches logging off.
        debugLevel = level == null ? DebugLevel.NONE : level;
    }

    private static boolean enabled(DebugLevel level) {
        // Example: with level WARN (ordinal 3), warn and error pass while debug (ordinal 1) is
        // dropped; VERBOSE lets every level through.
        return debugLevel != DebugLevel.NONE && level.ordinal() >= debugLevel.ordinal();
    }

    public static void verbose(String msg) {
        if (enabled(DebugLevel.VERBOSE)) Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (enabled(DebugLevel.DEBUG)) Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        if (enabled(DebugLevel.INFO)) Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        if (enabled(DebugLevel.WARN)) Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (enabled(DebugLevel.ERROR)) Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable tr) {
        exception(msg, tr);
    }

    public static void exception(String msg, Throwable tr) {
        if (enabled(DebugLevel.ERROR)) Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void printException(String msg, Throwable tr) {
        exception(msg, tr);
    }
}
