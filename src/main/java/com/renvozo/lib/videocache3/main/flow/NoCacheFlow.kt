package com.renvozo.lib.videocache3.main.flow

import android.content.Context
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.chain.DispatchV2Chain
import com.renvozo.lib.videocache3.chain.NoCacheHandleChain
import com.renvozo.lib.videocache3.chain.NoDispatchChain
import com.renvozo.lib.videocache3.config.ProxyServerBuilder

/**
 *
 * 走不缓存链
 */
class NoCacheFlow constructor(
        context: Context,
        sourceUrl: String,
        serverBuilder: ProxyServerBuilder,
        dispatch: Boolean
) : CacheFlow(sourceUrl, serverBuilder) {

    /**
     * Both branches end in NoCacheHandleChain, and dispatch only chooses the first link. No
     * storage is opened, so close is not overridden.
     */
    override val chain: Chain =
            if (dispatch) {
                DispatchV2Chain(context, this, serverBuilder.config).append(
                        NoCacheHandleChain(context, this, serverBuilder.config)
                ).build()
            } else {
                NoDispatchChain(context, this, serverBuilder.config).append(
                        NoCacheHandleChain(context, this, serverBuilder.config)
                ).build()
        }
}
