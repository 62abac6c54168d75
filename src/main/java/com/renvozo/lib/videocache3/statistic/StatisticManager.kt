package com.renvozo.lib.videocache3.statistic

import java.util.concurrent.ConcurrentHashMap

/**
 * The recorders of the videos being proxied, keyed by source file name. The proxy server opens one
 * when a play request comes in; [remove] drops it.
 */
object StatisticManager {
    private val recorders = ConcurrentHashMap<String, ProxyDownloadParams>()

    @JvmStatic
    fun open(fileName: String): ProxyDownloadParams = recorders.getOrPut(fileName) { ProxyDownloadParams(fileName) }

    @JvmStatic
    fun getParams(fileName: String): ProxyDownloadParams? = recorders[fileName]

    @JvmStatic
    fun getDownloadParams(fileName: String): ProxyDownloadParams? = recorders[fileName]

    @JvmStatic
    fun getRecorder(fileName: String): ProxyDownloadParams? = recorders[fileName]

    @JvmStatic
    fun recorderOf(fileName: String): ProxyDownloadParams? = recorders[fileName]

    @JvmStatic
    fun remove(fileName: String): ProxyDownloadParams? = recorders.remove(fileName)
}
