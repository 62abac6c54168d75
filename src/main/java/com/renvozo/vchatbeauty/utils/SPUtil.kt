/*
 * Reads and writes preferences by table name and key. get branches on the default's runtime type
 * and put on the value's type. A key must therefore be read with a default of the same type it was
 * written with.
 */
package com.renvozo.vchatbeauty.utils

import android.content.Context
import android.content.SharedPreferences
import com.renvozo.library.application.BaseApplication

/**
 * Typed values in the app's named SharedPreferences tables; the default's type picks the kind.
 */
object SPUtil {

    /**
     * Looked up on every call with MODE_PRIVATE. The table name is the preferences file name.
     */
    private fun table(name: String): SharedPreferences =
        BaseApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    fun <T> get(table: String, key: String, defaultValue: T): T {
        val sp = table(table)
        // Anything not Boolean, Int, Long or Float goes to getString, including a null default.
        // The cast back to T matches only when T is one of those four or String.
        return when (defaultValue) {
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Int -> sp.getInt(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            else -> sp.getString(key, defaultValue as String?)
        } as T
    }

    fun put(table: String, key: String, value: Any?) {
        val editor = table(table).edit()
        // A null value falls to putString, and passing null there removes the key.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value as String?)
        }
        // apply updates the in-memory table at once and writes to disk in the background without
        // blocking the caller.
        editor.apply()
    }
}
