/*
 * Remembers, per file-name part of a URL, the replacement obtained after an HTTP 403 response.
 * Later play URLs are rewritten through applyForbiddenRedirect. The map is concurrent because
 * lookups and refreshes can come from different threads, and nothing in this object removes
 * entries.
 */
package com.renvozo.lib.videocache3.dispatch

import android.content.pm.PackageManager
import com.renvozo.lib.videocache3.http.VideoCacheApi
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.util.ProxyUrlUtils
import org.json.JSONException
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

object Http403RefreshController {
    private val httpForbiddenMap = ConcurrentHashMap<String, String>()
    /**
     * 用新的 fileName 替换旧的
     */
    @JvmStatic
    fun applyForbiddenRedirect(playUrl: String): String {
        val params = ProxyUrlUtils.getUrlParams(playUrl)

        val newFileName = httpForbiddenMap[params]
        // URLs with no recorded refresh are returned unchanged.
        return if (newFileName != null) playUrl.replace(params, newFileName)
        else playUrl
    }

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class, IOException::class, JSONException::class)
    fun refresh403Url(fileNameGenerator: FileNameGenerator, playUrl: String): String? {
        // The refresh is counted before the request, so failed or rejected refreshes are counted
        // too.
        reportRefresh(fileNameGenerator.generate(playUrl))

        val result = VideoCacheApi.requestRefreshUrl(playUrl)
        if (VideoCacheLog.isLogEnabled()) {
            VideoCacheLog.log("refresh403Url url = $playUrl, result $result")
        }
        result ?: return null

        // A refreshed URL that names a different file is rejected, so the cached file name stays
        // valid.
        if (ProxyUrlUtils.getFileName(playUrl) != ProxyUrlUtils.getFileName(result)) {
            if (VideoCacheLog.isLogEnabled()) {
                VideoCacheLog.log("refresh403Url fileName changed")
            }
            return null
        }

        val oldFileName = ProxyUrlUtils.getUrlParams(playUrl)
        val newFileName = ProxyUrlUtils.getUrlParams(result)
        // Storing the mapping means that later calls to applyForbiddenRedirect reuse the refreshed
        // value without another request.
        httpForbiddenMap[oldFileName] = newFileName

        return playUrl.replace(oldFileName, newFileName)
    }

    private fun reportRefresh(fileName: String) {
        StatisticManager.getDownloadParams(fileName)?.recordHttp403Refresh()
    }
}
