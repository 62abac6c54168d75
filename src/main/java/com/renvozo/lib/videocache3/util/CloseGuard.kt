package com.renvozo.lib.videocache3.util

import com.renvozo.lib.videocache3.main.VideoCacheLog

/** Warns when an object that must be closed is collected while still open (where it was opened). */
class CloseGuard private constructor() {
    @Volatile
    private var site: Throwable? = null

    fun open(closer: String) {
        site = Throwable("Explicit termination method '$closer' not called")
    }

    fun close() {
        site = null
    }

    fun isOpen(): Boolean = site != null

    fun warnIfOpen() {
        site?.let { VideoCacheLog.logWarning("A resource was acquired and never released", it) }
    }

    companion object {
        @JvmStatic
        fun create(): CloseGuard = CloseGuard()
    }
}
