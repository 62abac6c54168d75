package com.renvozo.lib.videocache3.config

/**
 * Switches sent by the dispatch config as one bit set ("option"). Bit 0: analyse MP4 headers in
 * dynamic preload.
 */
object VideoCacheOptions {
    @Volatile
    private var options: Long = 0L

    @JvmStatic
    fun updateOptions(option: Long) {
        options = option
    }

    @JvmStatic
    fun isAnalyzeEnabled(): Boolean = options and 1L != 0L
}
