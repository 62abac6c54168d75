/*
 * Sorts the current connection into one of three kinds for one-tap login. It also holds two
 * process-wide flags: whether the number fetch should be retried and whether monitoring is on. The
 * flags are only stored here, so callers set and read them.
 */
package com.renvozo.library.account.quicklogin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network one-tap login runs on, and whether its number should be fetched again once the
 * network changes (after a failure).
 */
public class QuickLoginNetworkMonitor {
    /**
     * These are volatile, so a write on one thread is seen by reads on another.
     */
    private static volatile boolean needRetry;
    private static volatile boolean monitoring;

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /** NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as ethernet, counts as NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static void setNeedRetry(boolean retry) {
        needRetry = retry;
    }

    public static boolean isNeedRetry() {
        return needRetry;
    }

    public static void setMonitoring(boolean on) {
        monitoring = on;
    }

    /**
     * This does the same as setMonitoring.
     */
    public static void setEnabled(boolean on) {
        setMonitoring(on);
    }

    public static boolean isMonitoring() {
        return monitoring;
    }
}
