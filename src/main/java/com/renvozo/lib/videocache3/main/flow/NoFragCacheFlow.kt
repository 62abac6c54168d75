/*
 * Serves one request with non-fragmented caching, using one RandomAccessFileStorage per flow that
 * the handle chain writes through to filePath and that close shuts.
 */
package com.renvozo.lib.videocache3.main.flow

import android.content.Context
import com.renvozo.lib.videocache3.cache.RandomAccessFileStorage
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.chain.DispatchV2Chain
import com.renvozo.lib.videocache3.chain.NoDispatchChain
import com.renvozo.lib.videocache3.chain.NoFragCacheHandleChain
import com.renvozo.lib.videocache3.chain.QingCDNChain
import com.renvozo.lib.videocache3.config.ProxyServerBuilder

/**
 * 走不分段缓存，有可能有调度
 */
class NoFragCacheFlow constructor(context: Context, sourceUrl: String, serverBuilder: ProxyServerBuilder, dispatch: Boolean) : CacheFlow(sourceUrl, serverBuilder) {

    /**
     * 文件存储策略
     */
    private val fileStorage = RandomAccessFileStorage()

    /**
     * With dispatch, DispatchV2Chain and QingCDNChain run before NoFragCacheHandleChain; without
     * it, NoDispatchChain leads straight to the handle chain. Both branches share the same
     * storage.
     */
    override val chain: Chain = if (dispatch) {
        DispatchV2Chain(context, this, serverBuilder.config).append(QingCDNChain(context, this, serverBuilder.config)).append(NoFragCacheHandleChain(context, this, serverBuilder.config, fileStorage, filePath)).build()
    } else {
        NoDispatchChain(context, this, serverBuilder.config).append(NoFragCacheHandleChain(context, this, serverBuilder.config, fileStorage, filePath)).build()
    }

    /**
     * Unlike the fragmented flows there is no lock pool to release here, only the storage.
     */
    override fun close() {
        super.close()
        // Storage closes after the base close has unlocked the file and sent state -1.
        fileStorage.close()
    }
}
