package com.renvozo.common.db

import com.renvozo.chaos.http.HttpConnectDetail
import java.util.concurrent.ConcurrentHashMap

/** For each video being played (by source URL): the URL it is actually fetched from and the last connection's details. */
object PlayingUrlCache {
    private val playingUrls = ConcurrentHashMap<String, String>()
    private val details = ConcurrentHashMap<String, HttpConnectDetail>()

    @JvmStatic
    fun putPlayingUrl(sourceUrl: String, url: String) {
        playingUrls[sourceUrl] = url
    }

    @JvmStatic
    fun getPlayingUrl(sourceUrl: String): String? = playingUrls[sourceUrl]

    @JvmStatic
    fun putConnectDetail(sourceUrl: String, detail: HttpConnectDetail) {
        details[sourceUrl] = detail
    }

    @JvmStatic
    fun getConnectDetail(sourceUrl: String): HttpConnectDetail? = details[sourceUrl]
}
