package com.danikula.videocache.lib3

/** The proxy cache's HTTP timeout, ms. */
object Lib3HttpClient {
    @Volatile
    private var timeoutMs = 10_000L

    @JvmStatic
    fun getTimeout(): Long = timeoutMs

    @JvmStatic
    fun setTimeout(timeout: Long) {
        timeoutMs = timeout
    }
}
