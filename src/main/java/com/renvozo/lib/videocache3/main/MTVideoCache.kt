package com.renvozo.lib.videocache3.main

import android.content.Context
import com.renvozo.lib.videocache3.config.PreLoadConfig
import com.renvozo.lib.videocache3.config.ProxyServerBuilder
import com.renvozo.lib.videocache3.config.VideoCacheConfig
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Entry of the video cache: starts the local proxy server, turns a video URL into its proxy URL
 * (a player plays that and the proxy serves it from the cache, downloading what is missing), and
 * knows the players in front of it.
 */
object MTVideoCache {
    @Volatile
    private var server: ProxyServer? = null
    private val proxyPlayers = CopyOnWriteArrayList<ProxyPlayer>()

    @JvmStatic
    @Synchronized
    fun init(context: Context, builder: ProxyServerBuilder = ProxyServerBuilder(context)): Int {
        server?.let { return it.port }
        builder.videoCacheDirectory.mkdirs()
        return ProxyServer(context.applicationContext ?: context, builder).also { server = it }.port
    }

    @JvmStatic
    fun isInitialized(): Boolean = server != null

    @JvmStatic
    fun getConfig(): VideoCacheConfig? = server?.builder?.config

    @JvmStatic
    fun getServerBuilder(): ProxyServerBuilder? = server?.builder

    /** The proxy URL of the request; the source URL itself when the cache is not started or the URL is not http(s). */
    @JvmStatic
    fun getProxyUrl(request: Request): String {
        val s = server ?: return request.sourceUrl
        val url = request.sourceUrl
        if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("Local://"))) return url
        return s.proxyUrl(request)
    }

    @JvmStatic
    fun getProxyUrl(sourceUrl: String): String = getProxyUrl(Request.RequestBuilder(sourceUrl).build())

    @JvmStatic
    fun preload(request: Request, config: PreLoadConfig, size: Long) {
        server?.preload(request, config, size)
    }

    @JvmStatic
    fun registerProxyPlayer(player: ProxyPlayer) {
        if (!proxyPlayers.contains(player)) proxyPlayers.add(player)
    }

    @JvmStatic
    fun unregisterProxyPlayer(player: ProxyPlayer) {
        proxyPlayers.remove(player)
    }

    @JvmStatic
    fun getProxyPlayers(): List<ProxyPlayer> = ArrayList(proxyPlayers)

    @JvmStatic
    @Synchronized
    fun shutdown() {
        server?.close()
        server = null
    }
}
