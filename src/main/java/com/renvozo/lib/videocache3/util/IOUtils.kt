/*
 * Closes a Closeable that may be null and swallows any exception from close.
 */
package com.renvozo.lib.videocache3.util

import java.io.Closeable

object IOUtils {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
