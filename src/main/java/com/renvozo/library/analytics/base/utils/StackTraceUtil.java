package com.renvozo.library.analytics.base.utils;

import android.util.Log;

/**
 * The calling thread's stack as text.
 */
public final class StackTraceUtil {
    private StackTraceUtil() {
    }

    public static String getStackTraceString() {
        return Log.getStackTraceString(new Throwable());
    }
}
