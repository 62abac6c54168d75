package com.renvozo.lib.videocache3.statistic

/**
 * Result of analysing a preload: the byte index the analyzer asked for (or its error code), the
 * duration it found, the analyzer's error.
 */
data class PreLoadStatistic(val index: Int, val durationMs: Long?, val error: Throwable? = null)
