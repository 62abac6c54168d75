/*
 * Runs one delayed task per key on a single daemon scheduler thread; if cancelTimeout does not
 * remove it first, the task logs a timeout and counts it. start and stop create and discard the
 * scheduler, while both counters keep growing across restarts.
 */
package com.renvozo.lib.videocache3.monitor

import com.renvozo.lib.videocache3.main.VideoCacheLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Watches the steps of the cache: a step (a chain, a socket writer waiting for its first bytes)
 * that takes longer than [TIMEOUT_MS] is logged as a timeout; socket timeouts are counted.
 */
object VideoCacheMonitor {
    private const val TIMEOUT_MS = 10_000L

    @Volatile
    private var scheduler: ScheduledExecutorService? = null
    private val pending = ConcurrentHashMap<Any, ScheduledFuture<*>>()
    private val socketTimeouts = AtomicInteger()
    private val timeouts = AtomicInteger()

    @JvmStatic
    fun isRunning(): Boolean = scheduler != null

    @JvmStatic
    @Synchronized
    fun start() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "VideoCacheMonitor").apply { isDaemon = true } }
        }
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        // shutdownNow drops queued timeouts, so they never fire after stop.
        scheduler?.shutdownNow()
        scheduler = null
        pending.clear()
    }

    @JvmStatic
    @Synchronized
    fun scheduleTimeout(key: Any, name: String) {
        // Before start, or after stop, scheduling does nothing.
        val s = scheduler ?: return
        pending[key] = s.schedule({
            // The entry is removed on firing, so a later cancelTimeout for this key finds nothing.
            pending.remove(key)
            timeouts.incrementAndGet()
            VideoCacheLog.logInfo("VideoCacheMonitor: $name timed out")
        }, TIMEOUT_MS, TimeUnit.MILLISECONDS)
    }

    @JvmStatic
    fun cancelTimeout(key: Any) {
        // cancel(false) does not interrupt a timeout task that is already running.
        pending.remove(key)?.cancel(false)
    }

    @JvmStatic
    fun onSocketTimeout() {
        socketTimeouts.incrementAndGet()
    }

    @JvmStatic
    fun getSocketTimeoutCount(): Int = socketTimeouts.get()

    @JvmStatic
    fun getTimeoutCount(): Int = timeouts.get()
}
