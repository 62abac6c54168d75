/*
 * Holds the inputs of one request for a CacheFlow; process reads videoDataBean from it and also
 * passes the whole task into the chain parameters.
 */
package com.renvozo.lib.videocache3.main.flow

import com.renvozo.lib.videocache3.bean.ProxyUrlParams
import com.renvozo.lib.videocache3.bean.VideoDataBean
import com.renvozo.lib.videocache3.config.PreLoadConfig
import com.renvozo.lib.videocache3.main.GetRequest

/**
 * 提交给[CacheFlow]进行缓存逻辑的任务
 */
data class FlowTask constructor(

        /**
         * Task id通过[taskId]进行追踪
         */
        val taskId: Int,

        /**
         * 原始链接
         */
        val sourceUrl: String,

        /**
         * bean
         */
        val videoDataBean: VideoDataBean?,

        /**
         * source url fileName
         */
        val sourceUrlFileName: String,

        /**
         * 真实播放链接
         */
        val realPlayUrl: String,

        /**
         * 真实播放链接，fileName + otherParams
         *
         */
        val realPlayFileNameWithParams: String,

        /**
         * http networkRequest
         */
        val httpGetRequest: GetRequest,

        /**
         * 预加载
         */
        val preLoadConfig: PreLoadConfig? = null,

        val dispatch: Boolean = false, //是否调度

        val proxyUrlParams: ProxyUrlParams? = null

        ) {
        /**
         * A missing proxyUrlParams counts as valid; otherwise validity is its fragmentCacheEnable
         * flag, so params with fragment caching off return false.
         */
        fun isParamsValid() = if (proxyUrlParams == null) true else proxyUrlParams.fragmentCacheEnable

        fun isDispatch() = dispatch

        /**
         * Only checks for presence; preLoadConfig defaults to null when not given.
         */
        fun hasPreLoadConfig() = preLoadConfig != null
}
