/*
 * Declares how output fbos are cached: fbos are stored and removed one at a time, all cached data
 * can be cleared, and the cache is tagged with a key and reference count.
 */
package com.renvozo.library.media.renderarch.arch.consumer;

import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;

/**
 * fbo缓存管理接口
 */
public interface MTRenderFboCacheManager {

    /**
     * 释放缓存的数据
     */
    void clearCache();

    /**
     * 标识前一个数据的缓存并替换为新的RequireFboCacheKey
     */
    void setFboCacheKey(@RequireFboCacheKey String key, int refCount);

    /**
     * 缓存输出的fbo
     */
    void putFbo(MTFbo fbo);

    /**
     * 移除一个缓存fbo
     */
    void removeFbo(MTFbo fbo);

    @interface RequireFboCacheKey {
    }
}
