/*
 * Callback that receives each rendered frame together with the FBO texture cache, annotated for
 * the render thread.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCache;

public interface RenderFrameHandler {
    @RenderThread
    void handleFrame(RenderFrameData renderFrameData, MTFboTextureCache fboTextureCache);
}
