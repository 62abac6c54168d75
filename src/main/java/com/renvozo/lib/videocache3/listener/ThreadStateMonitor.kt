package com.renvozo.lib.videocache3.listener

/** Tells the workers of a request whether it was shut down. */
interface ThreadStateMonitor {
    fun isShutdown(): Boolean
}
