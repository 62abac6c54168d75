package com.renvozo.library.media.camera.hub.egl;

import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;

/**
 * The GL context of a renderer that prepares and releases it itself (unity).
 */
public class MTManualRenderEglContextCameraImpl extends MTRenderEglContextCameraImpl {

    public MTManualRenderEglContextCameraImpl(MTEngine engine) {
        super(engine);
    }

    @Override
    public boolean isManual() {
        return true;
    }
}
