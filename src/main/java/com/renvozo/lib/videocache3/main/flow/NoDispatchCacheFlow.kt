package com.renvozo.lib.videocache3.main.flow

import android.content.Context
import com.renvozo.lib.videocache3.cache.FileStoragePool
import com.renvozo.lib.videocache3.cache.FixedPieceFileStorage
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.chain.FileCacheHandleChain
import com.renvozo.lib.videocache3.chain.GetFileLengthChain
import com.renvozo.lib.videocache3.chain.NoDispatchChain
import com.renvozo.lib.videocache3.config.ProxyServerBuilder
import com.renvozo.lib.videocache3.main.VideoCacheLog

/**
 * 走分段缓存，没有调度
 */
class NoDispatchCacheFlow constructor(context: Context, sourceUrl: String, serverBuilder: ProxyServerBuilder)
    : CacheFlow(sourceUrl, serverBuilder) {

    /**
     * One pool belongs to each flow. It is handed to FileCacheHandleChain and closed in close.
     */
    private val storagePool = FileStoragePool(FixedPieceFileStorage())

    private val context: Context = context

    /**
     * This is the same piece-cache chain as the dispatching flow, minus the dispatch and CDN
     * links. NoDispatchChain comes first.
     */
    override val chain: Chain = NoDispatchChain(context, this, serverBuilder.config).append(GetFileLengthChain(context, this, serverBuilder.config)).append(FileCacheHandleChain(context, this, filePath, storagePool, serverBuilder.config)).build()

    override fun close() {
        super.close()
        if (VideoCacheLog.DEBUG) {
            VideoCacheLog.logVerbose("cacheFlow close NoDispatchCacheFlow")
        }
        // The file is unlocked by super.close first. Then storage is closed, and its lock pool is
        // released last.
        storagePool.storage.close()
        storagePool.lockPool.release()
    }
}
