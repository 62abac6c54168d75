/*
 * Each call opens the named private SharedPreferences table from the application and reads or
 * writes one key. Writes use apply: memory is updated at once, the write reaches disk in the
 * background, and no result is reported. Reading a missing key returns the caller's default.
 */
package com.renvozo.library.util.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * Values kept in the application's named SharedPreferences tables.
 */
public class SharedPreferencesUtils {

    private static SharedPreferences table(String name) {
        // The platform returns one shared instance per table name, so opening the table on every
        // call does not reload it from disk.
        return BaseApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putInt(String table, String key, int value) {
        table(table).edit().putInt(key, value).apply();
    }

    public static int getInt(String table, String key, int defValue) {
        return table(table).getInt(key, defValue);
    }

    public static void putLong(String table, String key, long value) {
        table(table).edit().putLong(key, value).apply();
    }

    public static long getLong(String table, String key, long defValue) {
        return table(table).getLong(key, defValue);
    }

    public static void putString(String table, String key, String value) {
        table(table).edit().putString(key, value).apply();
    }

    public static String getString(String table, String key, String defValue) {
        return table(table).getString(key, defValue);
    }
}
