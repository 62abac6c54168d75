/*
 * Picks the URL a video is played from. getUrlForResolution first chooses a codec map and a
 * resolution entry from a VideoDataBean. getBestPlayUrl then swaps in the real file name and moves
 * the request to a backup CDN host that has no recorded errors. onError feeds those choices by
 * counting failures per host in hostErrorCountMap, which is shared by every call on one instance.
 * resetHostErrors makes every host eligible again, and all three instance methods are synchronized
 * on the instance.
 */
package com.renvozo.lib.videocache3.dispatch

import android.net.Uri
import com.renvozo.lib.videocache3.bean.VideoDataBean
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.main.VideoResolution
import com.renvozo.lib.videocache3.qingcdn.QingCdnTransformException
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.util.ProxyUrlUtils
import kotlin.jvm.JvmStatic

/**
 * 自己控制调用错误就踢到最后了
 */
class DispatchControllerV2(private val fileNameGenerator: FileNameGenerator) {
    companion object {
        @JvmStatic
        fun getUrlForResolution(sourceUrl: String, bean: VideoDataBean?,
                                preferredVideoSize: VideoResolution): String {
            // With no bean there is nothing to choose from, so the source URL is kept.
            if (bean == null) return sourceUrl
            val urlMaps = getPreferredUrlMap(bean, preferredVideoSize)
            if (urlMaps == null) {
                if (VideoCacheLog.isLogEnabled()) {
                    VideoCacheLog.log("video file map not found.")
                }
                return sourceUrl
            }
            // The resolution's size is used as a string key. For example, a size of 720 looks up
            // "720", and if that key is absent the first entry the map yields is used instead.
            val typeTargetSize = preferredVideoSize.size.toString()
            return (if (urlMaps[typeTargetSize] != null) {
                urlMaps[typeTargetSize]
            } else {
                valueOf(urlMaps)
            }) ?: sourceUrl
        }

        @JvmStatic
        fun getPreferredUrlMap(bean: VideoDataBean?, preferVideoResolution: VideoResolution): Map<String, String>? {
            if (bean == null) return null

            // The order of preference is: H.265 with the wanted size, H.264 with the wanted size,
            // any H.265 map, and finally H.264, which may itself be null.
            if (bean.h265 != null && bean.h265.containsKey(preferVideoResolution.size.toString())) {
                return bean.h265
            }

            if (bean.h264 != null && bean.h264.containsKey(preferVideoResolution.size.toString())) {
                return bean.h264
            }

            if (bean.h265 != null) {
                return bean.h265
            }

            return bean.h264

        }

        private fun valueOf(maps: Map<String, String>): String? {
            // Returns the value of the first entry in iteration order, or null when the map is
            // empty.
            for ((_, url) in maps) {
                return url
            }
            return null
        }

        private fun recordError(fileName: String, e: Throwable) {
            // Nothing is recorded unless download statistics already exist for this file name.
            // QingCdn transform failures and all other errors go to separate counters.
            val param = StatisticManager.getDownloadParams(fileName)?:return
            val iQingCDNError = e is QingCdnTransformException
            val value = e.toString()
            if(iQingCDNError) param.recordQingCdnError(0, value) else param.recordPlayError(0, value)
        }
    }

    /**
     * 这个错误数目得存起来 让所有视频都知道这个信息把
     */
    private val hostErrorCountMap : LinkedHashMap<String, Int> by lazy { LinkedHashMap<String, Int>() }

    /**
     * Every occurrence of the part that ProxyUrlUtils.getUrlParams extracts is replaced, not just
     * the first.
     */
    private fun replaceFileName(sourceUrl: String, realPlayFileName:String):String{
        val fileNameInServer = ProxyUrlUtils.getUrlParams(sourceUrl)
        return  sourceUrl.replace(fileNameInServer, realPlayFileName)
    }


    @Synchronized
    fun getBestPlayUrl(sourceUrl: String, realPlayFileName: String): String? {
        // sourceUrl must contain a host; otherwise the !! operator throws.
        val host = Uri.parse(sourceUrl).host!!
        if (VideoCacheLog.isLogEnabled()) {
            VideoCacheLog.logTagged("DispatchControllerV2", "find best fileName ${realPlayFileName}")
        }

        val cdnList = DispatchOnlineConfig.getBackupCdnHosts(host)
        // Because the threshold starts at 1, only hosts with zero errors can be chosen, and the
        // strict comparison keeps the first one. For example, with counts {a:2, b:0, c:0} and the
        // list [a,b,c], b is chosen.
        var minTypeCount = 1
        val bestHost = cdnList?.let {
            var bestHost:String? = null
            for (cdn in it) {
                val errorCount = hostErrorCountMap[cdn] ?: 0
                if (errorCount < minTypeCount) {
                    bestHost = cdn
                    minTypeCount = errorCount
                }
            }

            return@let bestHost
        }

        if (VideoCacheLog.isLogEnabled()) {
            VideoCacheLog.logTagged("DispatchControllerV2", "cacheFlow find best cdn $bestHost")
        }

        if (bestHost == null) {
            // When no backup is usable and the source host has already failed, null tells the
            // caller there is nothing left to play. An error-free source host is used as is,
            // without the 403 redirect.
            val urlErrorCount = hostErrorCountMap[host] ?: 0
            if (urlErrorCount > 0) {
                if (VideoCacheLog.isLogEnabled()) {
                    VideoCacheLog.logTagged("DispatchControllerV2", "cacheFlow not url to play, stop.")
                }
                //没有可以播放的地址
                return null
            }

            if (VideoCacheLog.isLogEnabled()) {
                VideoCacheLog.logTagged("DispatchControllerV2", "cacheFlow host error full, use source url $sourceUrl")
            }
            return replaceFileName(sourceUrl, realPlayFileName)
        }

        // This replaces every occurrence of the host text anywhere in the URL.
        val realUrl = replaceFileName(sourceUrl, realPlayFileName).replace(host, bestHost!!)

        if (VideoCacheLog.isLogEnabled()) {
            VideoCacheLog.logTagged("DispatchControllerV2", "find best cdn url $realUrl")
        }
        // Applies any file name that was refreshed earlier after an HTTP 403 response.
        val forbiddenUrl = Http403RefreshController.applyForbiddenRedirect(realUrl)
        if (VideoCacheLog.isLogEnabled()) {
            VideoCacheLog.logTagged("DispatchControllerV2", "cacheFlow find best play url ${forbiddenUrl}")
        }
        return forbiddenUrl
    }


    @Synchronized
    fun onError(sourceUrl: String, playUrl: String, e: Exception) {
        // The error is recorded in the statistics before the host check, so it counts even when
        // playUrl has no host.
        recordError(fileNameGenerator.generate(sourceUrl), e)

        val playingHost = Uri.parse(playUrl).host
        playingHost ?: return
        val errorCount = (hostErrorCountMap[playingHost] ?: 0)
        hostErrorCountMap[playingHost] = errorCount + 1

        if (VideoCacheLog.isLogEnabled()) {
            VideoCacheLog.logTagged("DispatchControllerV2", "cacheFlow onError $playingHost ${errorCount + 1}")
        }
    }

    @Synchronized
    fun resetHostErrors(){
        // Clearing the counts lets getBestPlayUrl pick any backup host again.
        hostErrorCountMap.clear()
        if (VideoCacheLog.isLogEnabled()) {
            VideoCacheLog.logTagged("DispatchControllerV2", "cacheFlow hostErrorCountMap reset")
        }
    }
}
