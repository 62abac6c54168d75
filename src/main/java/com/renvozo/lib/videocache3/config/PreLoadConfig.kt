package com.renvozo.lib.videocache3.config

import com.renvozo.lib.videocache3.main.DownloadPercentCallback
import com.renvozo.lib.videocache3.preload.PreloadMode
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A preload request: how it stops (mode, initial size), whom it tells, and how it is cancelled.
 */
class PreLoadConfig(
    val preloadMode: PreloadMode = PreloadMode.SIZE,
    val initialSize: Long = 0L,
    val downloadPercentCallback: DownloadPercentCallback? = null
) {
    val cancellableSignal = CancellableSignal()

    class CancellableSignal {
        private val cancelled = AtomicBoolean(false)
        fun cancel() = cancelled.set(true)
        fun isCancelled(): Boolean = cancelled.get()
    }
}
