/*
 * Keeps a source url together with its dispatched url and real play url, which are set from
 * outside. refreshUrl moves both to a backup host supplied by the bridge. refreshUrl and
 * reportError both need dispatchedUrl to be set first.
 */
package com.renvozo.lib.videocache3.bean

import android.content.pm.PackageManager
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.util.ProxyUrlUtils
import org.json.JSONException
import java.io.IOException

/**
 * 原始 url，以及真实的播放链接
 */
class VideoUrl(
    val sourceUrl: String
) {
    var dispatchedUrl: String? = null
    var realPlayUrl: String? = null

    fun reportError(bridge: DispatchBridge, e: Exception) {
        bridge.reportError(sourceUrl, dispatchedUrl!!, e)
    }

    @Synchronized
    @Throws(PackageManager.NameNotFoundException::class, IOException::class, JSONException::class)
    fun refreshUrl(bridge: DispatchBridge): String? {
        val url = dispatchedUrl!!
        // 获取备用域名的链接，为空则不刷新
        val newUrl = bridge.getBackupUrl(url) ?: return null
        val currentRef = ProxyUrlUtils.getHost(url)
        val newRef = ProxyUrlUtils.getHost(newUrl)
        // Every case-sensitive occurrence of the old host in the play url is swapped for the
        // backup host. When the bridge has no backup url, the method returns null earlier and
        // changes nothing.
        realPlayUrl = realPlayUrl!!.replace(currentRef, newRef, false)
        dispatchedUrl = newUrl

        if (VideoCacheLog.isEnabled()) {
            VideoCacheLog.logVerbose("refreshUrl dispatchedUrl = $dispatchedUrl realPlayUrl = $realPlayUrl")
        }
        return realPlayUrl
    }
}
