package com.renvozo.library.media.camera.component;

import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager;

/**
 * A part of the hub that shows frames and can tell when it has shown its first one.
 */
public interface IMTFirstFrameRenderProvider {
    void addFirstFrameRenderCallback(AbsRenderManager.FirstFrameRenderCallback callback);
}
