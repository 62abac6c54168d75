package com.danikula.videocache.lib3

import java.security.MessageDigest

object UrlUtils {
    /** Trims the URL and drops its fragment. */
    @JvmStatic
    fun formatUrl(url: String): String = url.trim().substringBefore('#')

    /**
     * The cache name of a URL: its file name (last path segment without query) when it has one,
     * else the MD5 of the URL; the same video under another host or signature shares it.
     */
    @JvmStatic
    fun getCacheName(url: String): String {
        val name = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
        if (name.isNotEmpty() && name.contains('.')) return name
        return MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { String.format("%02x", it) }
    }
}
