/*
 * Sends the player's log lines to Android Log at the matching level, all gated by one switch. log
 * uses the fixed VideoPlayer tag; the other methods take the caller's tag.
 */
package com.renvozo.meipaimv.mediaplayer.util

import android.util.Log

/** The player's log. */
object VideoPlayerLog {
    private const val TAG = "VideoPlayer"

    /**
     * Volatile, so a change made on one thread is seen by loggers on other threads.
     */
    @Volatile
    @JvmStatic
    var enabled = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun log(msg: String) {
        if (enabled) Log.d(TAG, msg)
    }

    @JvmStatic
    fun verbose(tag: String, msg: String) {
        if (enabled) Log.v(tag, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        if (enabled) Log.i(tag, msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        if (enabled) Log.w(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        if (enabled) Log.e(tag, msg)
    }
}
