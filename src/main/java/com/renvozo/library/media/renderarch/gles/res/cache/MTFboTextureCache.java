package com.renvozo.library.media.renderarch.gles.res.cache;

import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;

/**
 * Keeps released framebuffers for reuse by size.
 */
public interface MTFboTextureCache {
    /** A cached framebuffer of this size, or a new one. */
    MTFbo obtain(int width, int height);

    /** Hands a framebuffer back for reuse. */
    void recycle(MTFbo fbo);

    void setMaxCount(int maxCount);

    /** Releases every cached framebuffer. */
    void clear();
}
