package com.renvozo.library.media.renderarch.gles.res.cache;

import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A framebuffer cache that keeps at most maxCount framebuffers in all; the oldest is released when a
 * recycled one would go over.
 */
public class MTFboTextureCacheOneByOneImpl implements MTFboTextureCache {
    private final List<MTFboSizeCacheWrap> sizes = new ArrayList<>();
    private final ArrayDeque<MTFbo> order = new ArrayDeque<>();
    private int maxCount = 4;
    private int count;

    @Override
    public MTFbo obtain(int width, int height) {
        for (MTFboSizeCacheWrap wrap : sizes) {
            if (wrap.matches(width, height) && !wrap.fbos.isEmpty()) {
                count--;
                MTFbo fbo = wrap.fbos.pollFirst();
                order.remove(fbo);
                return fbo;
            }
        }
        return MTFboFactory.create(width, height);
    }

    @Override
    public void recycle(MTFbo fbo) {
        if (fbo == null) {
            return;
        }
        MTFboSizeCacheWrap target = null;
        for (MTFboSizeCacheWrap wrap : sizes) {
            if (wrap.matches(fbo.getWidth(), fbo.getHeight())) {
                target = wrap;
                break;
            }
        }
        if (target == null) {
            target = new MTFboSizeCacheWrap(fbo.getWidth(), fbo.getHeight());
            sizes.add(target);
        }
        if (target.fbos.contains(fbo)) {
            return;
        }
        target.fbos.addLast(fbo);
        order.addLast(fbo);
        count++;
        while (count > maxCount) {
            evictOldest();
        }
    }

    private void evictOldest() {
        MTFbo oldest = order.pollFirst();
        if (oldest != null) {
            for (MTFboSizeCacheWrap wrap : sizes) {
                if (wrap.fbos.remove(oldest)) {
                    oldest.release();
                    count--;
                    return;
                }
            }
        }
        count = 0;
    }

    @Override
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        while (count > maxCount) {
            evictOldest();
        }
    }

    /** Whether framebuffers of this size are kept. */
    public boolean contains(int width, int height) {
        for (MTFboSizeCacheWrap wrap : sizes) {
            if (wrap.matches(width, height) && !wrap.fbos.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sizes the image input keeps over its clear(): it clears only when neither is cached
     * (contains), so there is nothing of theirs to keep and clear() releases all.
     */
    public void beginRetain() {
    }

    public void retain(int width, int height) {
    }

    /** Releases the kept framebuffers. */
    @Override
    public void clear() {
        for (MTFboSizeCacheWrap wrap : sizes) {
            for (MTFbo fbo : wrap.fbos) {
                fbo.release();
            }
            count -= wrap.fbos.size();
            wrap.fbos.clear();
        }
        sizes.clear();
        order.clear();
    }
}
