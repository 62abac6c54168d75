package com.renvozo.library.media;

import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;

/**
 * Hands a finished frame to the outputs (screen, recorder, ...).
 */
public interface RenderOutputDispatcher {
    void outputTexture(RenderTexturePrograms texturePrograms, RenderFrameData data, int filterIndex);
}
