/*
 * Runs the cache's background work on one shared, unbounded pool of daemon threads named
 * videocache-1, videocache-2 and so on.
 */
package com.renvozo.lib.videocache3.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** The cache's worker threads: reads to sockets and slice downloads. */
object GlobalThreadUtils {
    private val count = AtomicInteger()
    /**
     * With no core threads and a SynchronousQueue, a task goes to an idle thread or gets a new
     * thread. Nothing waits in a queue, and threads idle for 30 s end.
     */
    private val executor: ExecutorService = ThreadPoolExecutor(0, Int.MAX_VALUE, 30L, TimeUnit.SECONDS,
        SynchronousQueue()) { r -> Thread(r, "videocache-" + count.incrementAndGet()).apply { isDaemon = true } }

    @JvmStatic
    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
