package com.renvozo.lib.videocache3.bridge

/**
 * The dispatching link (slot 0): told of download errors, asked for a refreshed URL after a 403
 * and for a backup URL.
 */
interface DispatchBridge : Bridge {
    fun onError(sourceUrl: String, playUrl: String, e: Exception)

    fun refreshPlayUrl(playUrl: String): String?

    /** Another address of the same file; by default the refreshed URL. */
    fun getBackupUrl(playUrl: String): String? = refreshPlayUrl(playUrl)

    fun reportError(sourceUrl: String, playUrl: String, e: Exception) = onError(sourceUrl, playUrl, e)
}
