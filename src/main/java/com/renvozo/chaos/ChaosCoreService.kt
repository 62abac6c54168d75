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

    private val processors = ConcurrentHashMap<String, IProxyProcessor>()

    /** The download record of the video at url (made on first ask). */
    fun getProxyProcessor(url: String): IProxyProcessor = processors.getOrPut(url) { ProxyDownloadParams(url) }

    /** The app's renewal callbacks of dispatch URLs, by source URL (or "*" for every video). */
    class Config {
        private val callBacks = ConcurrentHashMap<String, com.renvozo.chaos.dispatcher.DispatchCallBack>()

        fun setDispatchCallBack(sourceUrl: String, callBack: com.renvozo.chaos.dispatcher.DispatchCallBack) {
            callBacks[sourceUrl] = callBack
        }

        fun getDispatchCallBack(sourceUrl: String): com.renvozo.chaos.dispatcher.DispatchCallBack? =
            callBacks[sourceUrl] ?: callBacks["*"]
    }

    companion object {
        private val config = Config()

        @Volatile
        private var httpProvider: com.renvozo.chaos.http.IHttpProvider? = null

        /** Whether 1080p files may be dispatched. */
        @JvmField
        @Volatile
        var allow1080 = false

        @JvmStatic
        fun getConfig(): Config = config

        @JvmStatic
        fun setHttpProvider(context: android.content.Context, provider: com.renvozo.chaos.http.IHttpProvider) {
            httpProvider = provider
        }

        @JvmStatic
        fun getHttpProvider(): com.renvozo.chaos.http.IHttpProvider? = httpProvider

        private val service by lazy { ChaosCoreService() }

        @JvmStatic
        fun getInstance(): ChaosCoreService = service
    }
}
