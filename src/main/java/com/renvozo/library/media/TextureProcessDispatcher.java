/*
 * Forwards each render frame to a settable callback on the render thread and ignores the texture
 * cache. Frames are dropped while no callback is set.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCache;

/**
 * The render-frame handler that hands each frame to its callback for the texture providers.
 */
public class TextureProcessDispatcher implements RenderFrameHandler {
    private volatile Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @RenderThread
    @Override
    public void handleFrame(RenderFrameData renderFrameData, MTFboTextureCache fboTextureCache) {
        // The volatile field is read once, so a concurrent setCallback(null) cannot clear it
        // between the check and the call.
        Callback c = callback;
        if (c != null) {
            c.onFrame(renderFrameData);
        }
    }

    public interface Callback {
        @RenderThread
        void onFrame(RenderFrameData renderFrameData);
    }
}
