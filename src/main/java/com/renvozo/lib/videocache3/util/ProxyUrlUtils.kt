package com.renvozo.lib.videocache3.util

import android.net.Uri

/**
 * Parts of a video URL: host, file name (last path segment), the "params" (last path segment with
 * its query, what a CDN signs and a 403 refresh replaces).
 */
object ProxyUrlUtils {
    @JvmStatic
    fun getHost(url: String): String = Uri.parse(url).host ?: ""

    @JvmStatic
    fun stripQuery(url: String): String = url.substringBefore('?').substringBefore('#')

    @JvmStatic
    fun getFileName(url: String): String = stripQuery(url).substringAfterLast('/')

    @JvmStatic
    fun getUrlParams(url: String): String = url.substringBefore('#').substringAfterLast('/')
}
