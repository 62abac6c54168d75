package com.renvozo.lib.videocache3.main

import com.renvozo.lib.videocache3.bean.ProxyUrlParams

/**
 * What a player asks the cache to proxy: the source URL, optional video data (the URL maps per
 * resolution, as JSON), whether it is dispatched, and the cache settings carried in the proxy URL.
 */
class Request private constructor(builder: RequestBuilder) {
    val sourceUrl: String = builder.sourceUrl
    val videoData: String? = builder.getVideoData()
    val dispatch: Boolean = builder.isDispatch()
    val proxyUrlParams: ProxyUrlParams = ProxyUrlParams(builder)

    class RequestBuilder(val sourceUrl: String) {
        private var fragmentCacheEnable = true
        private var videoResolution: VideoResolution? = null
        private var videoData: String? = null
        private var dispatch = false

        fun setFragmentCacheEnable(enable: Boolean) = apply { fragmentCacheEnable = enable }
        fun isFragmentCacheEnable(): Boolean = fragmentCacheEnable
        fun setVideoResolution(resolution: VideoResolution?) = apply { videoResolution = resolution }
        fun getVideoResolution(): VideoResolution? = videoResolution
        fun setVideoData(data: String?) = apply { videoData = data }
        fun getVideoData(): String? = videoData
        fun setDispatch(dispatch: Boolean) = apply { this.dispatch = dispatch }
        fun isDispatch(): Boolean = dispatch
        fun build(): Request = Request(this)
    }
}
