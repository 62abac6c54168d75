/*
 * Groups cached framebuffers of one exact width and height; the cache implementation in this
 * package reads and changes its queue directly.
 */
package com.renvozo.library.media.renderarch.gles.res.cache;

import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;

import java.util.ArrayDeque;

/**
 * The cached framebuffers of one size.
 */
public class MTFboSizeCacheWrap {
    public final int width;
    public final int height;
    /**
     * Package-private, so the cache in this package adds, polls and removes entries itself; size()
     * reports the count.
     */
    final ArrayDeque<MTFbo> fbos = new ArrayDeque<>();

    public MTFboSizeCacheWrap(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean matches(int width, int height) {
        return this.width == width && this.height == height;
    }

    public int size() {
        return fbos.size();
    }
}
