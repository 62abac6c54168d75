package com.renvozo.chaos

import com.danikula.videocache.OnProxyErrorCallback
import com.renvozo.chaos.reporter.params.IProxyProcessor
import com.renvozo.chaos.reporter.params.ProxyDownloadParams
import java.util.concurrent.ConcurrentHashMap

/**
 * The CDN dispatch's service for the players: a player registers for the errors of the URL it
 * plays, and the proxy reports errors by URL.
 */
class ChaosCoreService private constructor() {
    private val errorCallbacks = ConcurrentHashMap<String, OnProxyErrorCallback>()

    fun registerErrorCallback(url: String?, callback: OnProxyErrorCallback) {
        if (!url.isNullOrEmpty()) errorCallbacks[url] = callback
    }

    fun unregisterErrorCallback(url: String?) {
        if (!url.isNullOrEmpty()) errorCallbacks.remove(url)
    }

    /** Tells the player of url; false when none is registered. */
    fun notifyError(url: String, error: Throwable): Boolean {
        val callback = errorCallbacks[url] ?: return false
        callback.onProxyError(error)
        return true
    }

    fun hasErrorCallback(url: String): Boolean = errorCallbacks.containsKey(url)

    private val processors = ConcurrentHashMap<String, IProxyProcessor>()

    /** The download record of the video at url (made on first ask). */
    fun getProxyProcessor(url: String): IProxyProcessor = processors.getOrPut(url) { ProxyDownloadParams(url) }

    fun removeProxyProcessor(url: String): IProxyProcessor? = processors.remove(url)

    companion object {
        private val service by lazy { ChaosCoreService() }

        @JvmStatic
        fun getInstance(): ChaosCoreService = service
    }
}
