/*
 * Helpers for the proxy cache that guess a MIME type from a URL's extension and close any
 * closeable quietly.
 */
package com.danikula.videocache

import android.webkit.MimeTypeMap
import java.io.Closeable

object ProxyCacheUtils {
    /** The MIME type the URL's extension suggests (null when unknown). */
    @JvmStatic
    fun getSupposablyMime(url: String): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        // A URL without an extension returns null before the map lookup.
        return if (extension.isNullOrEmpty()) null else MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
