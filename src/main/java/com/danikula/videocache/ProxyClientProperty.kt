package com.danikula.videocache

import com.renvozo.chaos.dispatcher.IDispatcher

/**
 * How one proxy client fetches its video: its dispatcher (null = the URL as is), request headers,
 * preload by bitrate, and the 403 counts per host.
 */
class ProxyClientProperty @JvmOverloads constructor(
    private var dispatcher: IDispatcher? = null,
    private val headers: Map<String, String>? = null,
    private val preloadByBitrate: Boolean = false,
    private val preloadSeconds: Int = 0,
    private val defaultPreloadSize: Int = 512 * 1024,
    private val rest: Boolean = false,
    private val dispatcherFactory: ((code: Int, url: String) -> IDispatcher?)? = null
) {
    private val forbiddenCounts = HashMap<String, Int>()
    private var restUrl: String? = null

    fun getDispatcher(): IDispatcher? = dispatcher

    /** A new dispatcher after an HTTP error (403), or null when there is none. */
    fun renewDispatcher(code: Int, url: String): IDispatcher? {
        val renewed = dispatcherFactory?.invoke(code, url) ?: return null
        dispatcher = renewed
        return renewed
    }

    fun getHeaders(): Map<String, String>? = headers

    fun getForbiddenCounts(): MutableMap<String, Int> = forbiddenCounts

    fun isPreloadByBitrate(): Boolean = preloadByBitrate

    fun getPreloadSeconds(): Int = preloadSeconds

    fun getDefaultPreloadSize(): Int = defaultPreloadSize

    fun isRest(): Boolean = rest

    fun setRestUrl(url: String) {
        restUrl = url
    }
}
