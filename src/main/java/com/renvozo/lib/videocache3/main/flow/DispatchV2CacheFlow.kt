package com.renvozo.lib.videocache3.main.flow

import android.app.ActivityManager
import android.content.Context
import com.renvozo.lib.videocache3.cache.FileStoragePool
import com.renvozo.lib.videocache3.cache.FixedPieceFileStorage
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.chain.DispatchV2Chain
import com.renvozo.lib.videocache3.chain.FileCacheHandleChain
import com.renvozo.lib.videocache3.chain.GetFileLengthChain
import com.renvozo.lib.videocache3.chain.QingCDNChain
import com.renvozo.lib.videocache3.config.ProxyServerBuilder
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.util.CloseGuard

/**
 * 走分段缓存
 */
class DispatchV2CacheFlow constructor(context: Context, sourceUrl: String, serverBuilder: ProxyServerBuilder) : CacheFlow(sourceUrl, serverBuilder) {

    private val storagePool = FileStoragePool(FixedPieceFileStorage())

    private val closeGuard = CloseGuard.create()

    /**
     * This is read once per flow. CloseGuard tracking is active only in debug builds or when
     * running under monkey tests.
     */
    private val userAMonkey = ActivityManager.isUserAMonkey()

    init {
        // The guard opens under the same condition that close and finalize check, so open, close
        // and warn stay paired.
        if (VideoCacheLog.DEBUG || userAMonkey) {
            closeGuard.open("close")
        }
    }

    /**
     * Links run in this order: dispatch, CDN, file length, then the piece cache that writes to
     * filePath through this flow's storage pool.
     */
    override val chain: Chain =
            DispatchV2Chain(context, this, serverBuilder.config).append(
                    QingCDNChain(context, this, serverBuilder.config)
            ).append(
                    GetFileLengthChain(context, this, serverBuilder.config)
            ).append(
                    FileCacheHandleChain(context, this, filePath, storagePool, serverBuilder.config)
            ).build()

    override fun close() {
        super.close()
        if (VideoCacheLog.DEBUG || userAMonkey) {
            closeGuard.close()
            VideoCacheLog.logVerbose("cacheFlow close DispatchV2CacheFlow")
        }
        // This runs after the base close unlocks the file. Storage is closed before its lock pool
        // is released.
        storagePool.storage.close()
        storagePool.lockPool.release()
    }

    /**
     * This warns when the flow is collected without close having closed the guard.
     */
    fun finalize() {
        if (VideoCacheLog.DEBUG || userAMonkey) {
            closeGuard.warnIfOpen()
        }
    }
}
