package com.renvozo.library.abtesting.broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.base.observer.param.EventParam;

/**
 * Tells the app (local broadcasts) and the analytics server about A/B codes.
 */
public final class AbBroadcastNotifier {
    public static final String ACTION_CODES_CHANGED = "com.renvozo.library.abtesting.ACTION_ABTESTING_CODES_CHANGED";
    public static final String ACTION_JOINED = "com.renvozo.library.abtesting.ACTION_ABTESTING_JOINED";

    private AbBroadcastNotifier() {
    }

    public static void notifyCodesChanged(Context context, String codes) {
        Intent intent = new Intent(ACTION_CODES_CHANGED);
        intent.putExtra("ab_codes", codes);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** joined: entered for the first time; else: entered again in a new hour. */
    public static void notifyJoined(Context context, int code, boolean joined, long time) {
        Intent intent = new Intent(ACTION_JOINED);
        intent.putExtra("ab_code", code);
        intent.putExtra("joined", joined);
        intent.putExtra("time", time);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void uploadJoined(Context context, String codes, int code) {
        Teemo.trackEvent(3, 1, "ab_join",
                new EventParam.Param("ab_code", String.valueOf(code)),
                new EventParam.Param("ab_codes", codes == null ? "" : codes));
    }
}
