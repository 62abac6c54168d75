package com.renvozo.lib.videocache3.monitor

/**
 * The level from which log lines are collected: -2 stops collecting, -1 collects every level,
 * otherwise an android.util.Log level.
 */
object LogCollectController {
    @Volatile
    private var openLevel = -2

    @JvmStatic
    fun setOpenLevel(level: Int) {
        openLevel = level
        LogCollector.instance.enabled = level != -2
    }

    @JvmStatic
    fun accepts(level: Int): Boolean = openLevel == -1 || (openLevel != -2 && level >= openLevel)
}
