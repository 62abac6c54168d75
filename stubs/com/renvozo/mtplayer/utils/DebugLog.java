// Stand-in for the native player SDK's log.
package com.renvozo.mtplayer.utils;

import android.util.Log;

public final class DebugLog {
    private DebugLog() {}

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (Pragma.DEBUG) Log.d(tag, msg);
    }
}
