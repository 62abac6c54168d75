package com.renvozo.lib.videocache3.monitor

import android.util.Log
import java.util.LinkedList

/**
 * Keeps the most recent video cache log lines in memory, so a playback failure can be reported
 * with what led to it. Off until [LogCollectController] opens a level.
 */
class LogCollector private constructor() {

    @Volatile
    var enabled: Boolean = false

    private val lines = LinkedList<String>()

    fun log(tag: String, msg: String) {
        add(Log.DEBUG, "$tag: $msg")
    }

    fun logException(tag: String, msg: String, throwable: Throwable) {
        add(Log.WARN, "$tag: $msg $throwable")
    }

    private fun add(level: Int, line: String) {
        if (!LogCollectController.accepts(level)) return
        synchronized(lines) {
            lines.add(line)
            while (lines.size > maxSize) lines.removeFirst()
        }
    }

    fun snapshot(): List<String> = synchronized(lines) { ArrayList(lines) }

    companion object {
        @JvmStatic
        val instance: LogCollector by lazy { LogCollector() }

        @Volatile
        private var maxSize = 150

        @JvmStatic
        fun setMaxSize(size: Int) {
            maxSize = size
        }
    }
}
