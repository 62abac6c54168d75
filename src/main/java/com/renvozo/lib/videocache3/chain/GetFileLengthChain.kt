/*
 * Makes sure params.infoCache holds a positive length before the next link runs. It looks in the
 * info cache first, then the DB record under the key fileNameGenerator makes from sourceUrl, then
 * asks the origin through fetchInfo using realPlayUrl or sourceUrl. A value found in the DB or
 * from the origin is saved to both stores. On failure it records the error, reports it to a
 * dispatch bridge when a dispatched URL exists, and interrupts with 1 without starting the next
 * link. fetchInfo writes the URL it ends on into params.videoUrl.realPlayUrl.
 */
package com.renvozo.lib.videocache3.chain

import android.content.Context
import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import com.renvozo.lib.videocache3.db.VideoCacheInfoStore
import com.renvozo.lib.videocache3.http.FileDownloadHttpClient
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.util.ChainUtils
import com.renvozo.lib.videocache3.util.ProxyUrlUtils
import okhttp3.Request
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Learns the length and type of the video before its bytes are cached: from the info cache, else
 * from the DB record, else by asking the origin for its first byte. A video the origin doesn't
 * have (or that can't be reached) interrupts the request: the player's socket is closed.
 */
class GetFileLengthChain(context: Context, lifecycle: OnChainLifecycle, fileNameGenerator: FileNameGenerator) :
    Chain(context, lifecycle, fileNameGenerator) {

    override val name: String
        get() = "GetFileLengthChain"

    override fun startChain(params: ChainParams, socketDataWriter: SocketDataWriter, callback: OnFlowCallback) {
        super.startChain(params, socketDataWriter, callback)
        lifecycle.onEnter(this)
        if (isInterrupted) {
            lifecycle.onExit(this)
            callback.onStart()
            return
        }
        // The key comes from sourceUrl, so redirects or refreshes that change realPlayUrl do not
        // change it.
        val key = fileNameGenerator.generate(params.videoUrl.sourceUrl)
        var info = params.infoCache.getInfo()
        if (info == null || info.length <= 0) {
            info = VideoCacheInfoStore.get(context, key)
            try {
                // The origin is asked only when the DB has no record; a DB record with length 0 is
                // not fetched again and leads to the interrupt below.
                if (info == null) info = fetchInfo(params.videoUrl.realPlayUrl ?: params.videoUrl.sourceUrl,
                    params.flowTask.sourceUrlFileName, getBridge(0), params)
            } catch (e: Exception) {
                VideoCacheLog.logWarning("get file length failed", e)
                StatisticManager.getParams(params.flowTask.sourceUrlFileName)?.recordError(0, e.toString())
                (getBridge(0) as? DispatchBridge)?.let { bridge ->
                    params.videoUrl.dispatchedUrl?.let { bridge.onError(params.videoUrl.sourceUrl, it, e) }
                }
                info = null
            }
            // Unlike the isInterrupted path, this one does not call callback.onStart; it passes
            // the callback to onInterrupted instead.
            if (info == null || info.length <= 0) {
                interrupt(1)
                lifecycle.onInterrupted(this, callback)
                lifecycle.onExit(this)
                return
            }
            // A DB hit is written back too, rewriting the same record.
            params.infoCache.saveInfo(info)
            VideoCacheInfoStore.put(context, key, info)
        }
        lifecycle.onExit(this)
        nextChain?.startChain(params, socketDataWriter, callback)
    }

    companion object {
        /**
         * Asks the origin for byte 0: 200/206 give the length (Content-Range total, else
         * Content-Length); 3xx is followed, 403 is refreshed once through the dispatch bridge;
         * anything else is an error.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun fetchInfo(startUrl: String, fileName: String, bridge: Any?, params: ChainParams): LastVideoInfoBean {
            var url = startUrl
            var refreshed = false
            // Every request counts, redirects and refreshes included: four redirects then a 200
            // succeed, five non-final answers end at the throw below.
            for (attempt in 0 until 5) {
                val request = Request.Builder().url(url).get().header("Range", ChainUtils.createRangeHeader(0, 0)).build()
                FileDownloadHttpClient.newCall(request).execute().use { response ->
                    when (val code = response.code()) {
                        HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_PARTIAL -> {
                            val length = ChainUtils.getContentLength(response, false)
                            if (length <= 0) throw IOException("no length for $url")
                            // mime is null when the origin sends no Content-Type; the URL params
                            // are taken from the final URL.
                            return LastVideoInfoBean(fileName, length, response.header("Content-Type"),
                                ProxyUrlUtils.getUrlParams(url))
                        }
                        // Only 302, 301 and 307 are followed; 303 and 308 reach the else branch
                        // and fail.
                        HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_MOVED_PERM, 307 -> {
                            url = ChainUtils.redirectLocation(url, response) ?: throw IOException("redirect without location")
                            // Updated on every hop, so later links use the URL that finally
                            // answered.
                            params.videoUrl.realPlayUrl = url
                        }
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            // Only the first 403 is refreshed, and only with a DispatchBridge;
                            // unset dispatchedUrl and realPlayUrl are first seeded with the URL
                            // that got the 403.
                            val newUrl = if (!refreshed && bridge is DispatchBridge) params.videoUrl.run {
                                if (dispatchedUrl == null) dispatchedUrl = url
                                if (realPlayUrl == null) realPlayUrl = url
                                refreshUrl(bridge)
                            } else null
                            // Set even when no refresh was tried, so any further 403 throws.
                            refreshed = true
                            url = newUrl ?: throw IOException("HTTP 403 for $url")
                        }
                        else -> throw IOException("HTTP $code for $url")
                    }
                }
            }
            throw IOException("too many redirects for $startUrl")
        }
    }
}
