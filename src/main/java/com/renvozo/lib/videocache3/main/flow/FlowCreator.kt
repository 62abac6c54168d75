/*
 * Chooses which CacheFlow subclass serves a source URL, based on the URL and three flags.
 */
package com.renvozo.lib.videocache3.main.flow

import android.content.Context
import com.renvozo.lib.videocache3.config.ProxyServerBuilder

/**
 * 用来创建[CacheFlow]
 */
object FlowCreator {

    @JvmStatic
    fun create(context: Context,
               serverBuilder: ProxyServerBuilder,
               sourceUrl: String,
               dispatch: Boolean,
               cacheEnabled: Boolean, fragmentedCache: Boolean): CacheFlow {
        // A case-sensitive "Local" anywhere in the URL wins over every flag, so dispatch,
        // cacheEnabled and fragmentedCache are ignored for such URLs.
        return if (sourceUrl.contains("Local")) {
            // 走本地链
            LocalSourceFlow(
                context,
                sourceUrl,
                serverBuilder
            )
        } else {
            // With caching on, fragmentedCache picks the flow class, and dispatch picks the class
            // only for fragmented cache; otherwise it is passed through. For example, cacheEnabled
            // true, fragmentedCache true and dispatch false give NoDispatchCacheFlow.
            if (cacheEnabled) {
                if (fragmentedCache) {
                    if (dispatch) {
                        // 走分段缓存，带调度
                        DispatchV2CacheFlow(context, sourceUrl, serverBuilder)
                    } else {
                        // 走分段缓存，不带调度
                        NoDispatchCacheFlow(context, sourceUrl, serverBuilder)
                    }
                } else {
                    // 走不分段缓存
                    NoFragCacheFlow(context, sourceUrl, serverBuilder, dispatch)
                }
            } else {
                // 不走缓存
                NoCacheFlow(context, sourceUrl, serverBuilder, dispatch)
            }
        }
    }

}
