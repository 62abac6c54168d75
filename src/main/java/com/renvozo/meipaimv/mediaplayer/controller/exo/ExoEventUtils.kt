/*
 * Counts ExoPlayer errors per error type and logs each one; both methods lock the object, so
 * counting and reading from different threads don't race.
 */
package com.renvozo.meipaimv.mediaplayer.controller.exo

import com.google.android.exoplayer2.ExoPlaybackException
import com.renvozo.meipaimv.mediaplayer.util.VideoPlayerLog

/** Reports ExoPlayer's errors: kept by type for the playback statistics. */
object ExoEventUtils {
    private val errorCounts = HashMap<Int, Int>()

    @JvmStatic
    @Synchronized
    fun reportError(error: ExoPlaybackException) {
        errorCounts[error.type] = (errorCounts[error.type] ?: 0) + 1
        VideoPlayerLog.error("ExoEventUtils", "player error type=${error.type}: ${error.message}")
    }

    @JvmStatic
    @Synchronized
    fun errorCount(type: Int): Int = errorCounts[type] ?: 0
}
