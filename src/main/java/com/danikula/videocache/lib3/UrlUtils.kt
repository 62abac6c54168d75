package com.danikula.videocache.lib3

import java.security.MessageDigest

object UrlUtils {
    /** Trims the URL and drops its fragment. */
    @JvmStatic
    fun formatUrl(url: String): String = url.trim().substringBefore('#')

    /** The last path segment of the URL, without query. */
    @JvmStatic
    fun getFileName(url: String): String = url.substringBefore('?').substringBefore('#').substringAfterLast('/')

    /** The URL (or name) without its extension. */
    @JvmStatic
    fun trimSuffix(url: String): String {
        val slash = url.lastIndexOf('/')
        val dot = url.lastIndexOf('.')
        return if (dot > slash) url.substring(0, dot) else url
    }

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
