/*
 * Writes the SDK's logs to logcat under tags prefixed with MTSub_, and the longer-named methods
 * only forward to d, w or e.
 */
package com.renvozo.library.mtsub.core.log

import android.util.Log

/** The SDK's log: one tag prefix, all levels through android.util.Log. */
object SSLog {
    private const val PREFIX = "MTSub_"

    @JvmStatic
    fun log(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        // A null msg is logged as an empty string, and a null tag shows as MTSub_null because
        // Kotlin concatenates null as text.
        Log.d(PREFIX + tag, msg ?: "")
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun w(tag: String?, tr: Throwable?, msg: String?) {
        Log.w(PREFIX + tag, msg ?: "", tr)
    }

    @JvmStatic
    fun warn(tag: String?, tr: Throwable?, msg: String?) = w(tag, tr, msg)

    @JvmStatic
    fun e(tag: String?, tr: Throwable?, msg: String?) {
        Log.e(PREFIX + tag, msg ?: "", tr)
    }

    @JvmStatic
    fun error(tag: String?, tr: Throwable?, msg: String?) = e(tag, tr, msg)

    @JvmStatic
    fun logException(tag: String?, tr: Throwable?, msg: String?) = e(tag, tr, msg)
}
