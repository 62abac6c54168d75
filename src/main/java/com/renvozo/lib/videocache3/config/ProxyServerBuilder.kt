package com.renvozo.lib.videocache3.config

import android.content.Context
import java.io.File

/**
 * What the proxy server is built with: where videos are cached, the cache config and the shared
 * file locks.
 */
class ProxyServerBuilder(context: Context) {
    var videoCacheDirectory: File = File(context.cacheDir, "video-cache3")
        private set
    var config: VideoCacheConfig = VideoCacheConfig(context.applicationContext ?: context)
        private set
    val fileLocks = FileLockPool()

    fun cacheDirectory(dir: File): ProxyServerBuilder = apply { videoCacheDirectory = dir }

    fun config(config: VideoCacheConfig): ProxyServerBuilder = apply { this.config = config }
}
