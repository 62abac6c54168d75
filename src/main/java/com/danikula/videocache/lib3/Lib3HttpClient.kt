/*
 * Holds one shared OkHttp client whose connect and read timeouts both come from timeoutMs.
 */
package com.danikula.videocache.lib3

/** The proxy cache's HTTP timeout, ms. */
object Lib3HttpClient {
    @Volatile
    private var timeoutMs = 10_000L

    @JvmStatic
    fun getTimeout(): Long = timeoutMs

    /**
     * Built once, on the first getOkHttpClient call, with the timeout in force at that moment.
     */
    private val client by lazy {
        okhttp3.OkHttpClient.Builder()
            .connectTimeout(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS)
            .build()
    }

    @JvmStatic
    fun getOkHttpClient(): okhttp3.OkHttpClient = client

    @JvmStatic
    fun setTimeout(timeout: Long) {
        timeoutMs = timeout
    }
}
