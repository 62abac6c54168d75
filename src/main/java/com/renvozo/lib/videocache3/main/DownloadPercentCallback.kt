/*
 * Only onProgress must be implemented; onStart and onFinish do nothing by default.
 */
package com.renvozo.lib.videocache3.main

/** Progress of a preload. */
interface DownloadPercentCallback {
    fun onStart() {}
    fun onProgress(currentCacheRange: Int, downloadedThreshold: Long, preloadDuration: Long,
                   maxPreloadDuration: Long, contentLength: Long)
    fun onFinish() {}
}
