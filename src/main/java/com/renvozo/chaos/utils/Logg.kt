/*
 * Tags every line "Chaos" and sends it to android.util.Log. debug, info and warn lines are dropped
 * while enabled is false, but error and fatal always log.
 */
package com.renvozo.chaos.utils

import android.util.Log

/** The CDN dispatch's log. */
object Logg {
    private const val TAG = "Chaos"

    @Volatile
    @JvmStatic
    var enabled = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    /**
     * Debug follows the same single switch, with no separate debug level.
     */
    @JvmStatic
    fun isDebugEnabled(): Boolean = enabled

    @JvmStatic
    fun debug(msg: String) {
        if (enabled) Log.d(TAG, msg)
    }

    @JvmStatic
    fun info(msg: String) {
        if (enabled) Log.i(TAG, msg)
    }

    @JvmStatic
    fun warn(msg: String) {
        if (enabled) Log.w(TAG, msg)
    }

    @JvmStatic
    fun warn(msg: String, e: Throwable?) = warnError(msg, e)

    @JvmStatic
    fun warnError(msg: String, e: Throwable?) {
        if (enabled) Log.w(TAG, msg, e)
    }

    @JvmStatic
    fun error(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun error(msg: String, e: Throwable?) {
        Log.e(TAG, msg, e)
    }

    @JvmStatic
    fun fatal(msg: String) {
        Log.wtf(TAG, msg)
    }
}
