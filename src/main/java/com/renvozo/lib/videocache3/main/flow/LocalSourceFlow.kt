package com.renvozo.lib.videocache3.main.flow

import android.content.Context
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.chain.LocalSourceHandleChain
import com.renvozo.lib.videocache3.config.ProxyServerBuilder

/**
 * 走本地链
 */
class LocalSourceFlow constructor(context: Context, sourceUrl: String, serverBuilder: ProxyServerBuilder): CacheFlow(sourceUrl, serverBuilder) {

    /**
     * The chain has a single link and no storage, so the base close is enough. It unlocks the
     * file and sends state -1.
     */
    override val chain: Chain = LocalSourceHandleChain(context, this, serverBuilder.config).build()
}
