package com.renvozo.meipaimv.mediaplayer.model

import com.renvozo.lib.videocache3.main.VideoResolution

/**
 * A video to play: the URL to open (often the cache's proxy URL), the original URL it stands for,
 * and optionally the URLs per resolution.
 */
open class PlayerUrlDataSource @JvmOverloads constructor(
    private val playUrl: String?,
    private val originalUrl: String?,
    private val urlMap: Map<VideoResolution, String>? = null
) : UrlDataSource {
    override fun getUrl(): String? = playUrl

    fun getOriginalUrl(): String? = originalUrl

    fun getUrlMap(): Map<VideoResolution, String>? = urlMap

    override fun toString(): String = "PlayerUrlDataSource(url=$playUrl, originalUrl=$originalUrl, urlMap=$urlMap)"
}
