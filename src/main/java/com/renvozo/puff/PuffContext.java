package com.renvozo.puff;

import android.content.Context;

/**
 * The app's context for the upload SDK's database and network checks (set by MPuff).
 */
public final class PuffContext {
    private static volatile Context context;

    private PuffContext() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }
}
