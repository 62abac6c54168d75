package com.renvozo.library.media.camera.hub.egl;

import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;

/**
 * The GL context a hub's renderer works in: the hub's engine, whose render thread owns it.
 */
public class MTRenderEglContextCameraImpl {
    private final MTEngine engine;

    public MTRenderEglContextCameraImpl(MTEngine engine) {
        this.engine = engine;
    }

    public MTEngine getEngine() {
        return engine;
    }

    /** Whether the renderer drives the context's lifecycle itself. */
    public boolean isManual() {
        return false;
    }
}
