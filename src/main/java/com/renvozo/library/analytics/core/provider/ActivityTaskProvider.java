package com.renvozo.library.analytics.core.provider;

import android.content.Context;

import com.renvozo.library.analytics.base.utils.IoUtil;

import java.io.File;

/**
 * The app's last started screen, kept in a file so that the next process can tell what was on
 * screen when this one ended.
 */
public final class ActivityTaskProvider {
    private static final String FILE = "tm_last_activity";
    private static volatile boolean scopedStorageEnabled;

    private ActivityTaskProvider() {
    }

    /** With scoped storage, the file stays in the app's own files (it always does here). */
    public static void setScopedStorageEnabled(boolean enabled) {
        scopedStorageEnabled = enabled;
    }

    public static void setLastActivity(Context context, String activityName) {
        IoUtil.writeString(new File(context.getFilesDir(), FILE), activityName, 512);
    }

    /** "" when no screen was recorded. */
    public static String getLastActivity(Context context) {
        return IoUtil.readString(new File(context.getFilesDir(), FILE), 512);
    }
}
