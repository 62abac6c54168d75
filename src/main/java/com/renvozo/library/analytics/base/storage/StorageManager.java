/*
 * Reads and writes the SDK's values through Persistence keys in one private SharedPreferences file
 * named teemo_storage. get asks contains first, so an unset key gives null rather than a default.
 * put chooses the typed setter from the value itself.
 */
package com.renvozo.library.analytics.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values (one SharedPreferences file), read and written by Persistence key.
 */
public class StorageManager {
    private final SharedPreferences sharedPreferences;

    public StorageManager(Context context) {
        sharedPreferences = context.getSharedPreferences("teemo_storage", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /** The stored value, or null when the key was never set. */
    @SuppressWarnings("unchecked")
    public <T> T get(Persistence<T> key) {
        if (!sharedPreferences.contains(key.name)) {
            return null;
        }
        // Long keys are read with getLong; the 0L default never applies because contains has
        // already been checked.
        if (key.type == Long.class) {
            return (T) Long.valueOf(sharedPreferences.getLong(key.name, 0L));
        }
        return (T) sharedPreferences.getString(key.name, null);
    }

    public <T> void put(Persistence<T> key, T value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Passing null removes the key, so a later get returns null again.
        if (value == null) {
            editor.remove(key.name);
        } else if (value instanceof Long) {
            editor.putLong(key.name, (Long) value);
        } else {
            editor.putString(key.name, String.valueOf(value));
        }
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // change, so a get right after sees it.
        editor.apply();
    }
}
