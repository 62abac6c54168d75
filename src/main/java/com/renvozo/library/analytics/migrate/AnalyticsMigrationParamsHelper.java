package com.renvozo.library.analytics.migrate;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.analytics.base.observer.InitObserver;
import com.renvozo.library.analytics.base.storage.Persistence;
import com.renvozo.library.analytics.base.storage.StorageManager;
import com.renvozo.library.analytics.sdk.content.TeemoContext;

/**
 * At init, the ids kept by the older analytics SDK (its preferences file) are taken over where the
 * new storage has none, and the old file is emptied.
 */
public class AnalyticsMigrationParamsHelper implements InitObserver {
    static final String OLD_PREFS = "analytics_sdk_prefs";

    @Override
    public void onInitialized(TeemoContext context) {
        SharedPreferences old = context.getContext().getSharedPreferences(OLD_PREFS, Context.MODE_PRIVATE);
        if (old.getAll().isEmpty()) {
            return;
        }
        StorageManager storage = context.getStorageManager();
        copy(old, "gid", storage, Persistence.KEY_GID);
        copy(old, "g_uuid", storage, Persistence.GUUID);
        copy(old, "android_id", storage, Persistence.ANDROID_ID);
        old.edit().clear().apply();
    }

    private static void copy(SharedPreferences old, String key, StorageManager storage, Persistence<String> to) {
        String value = old.getString(key, null);
        if (value != null && !value.isEmpty() && storage.get(to) == null) {
            storage.put(to, value);
        }
    }
}
