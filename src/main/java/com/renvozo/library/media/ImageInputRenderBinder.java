/*
 * Source render binder that builds an image input engine on the engine context's EGL provider and
 * keeps that engine bound to the currently attached nodes server.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSourceRenderBinder;
import com.renvozo.library.media.renderarch.image.input.ImageInputEngine;

public class ImageInputRenderBinder extends AbsBaseSourceRenderBinder<ImageInputEngine> {



    public ImageInputRenderBinder() {
    }

    @Override
    protected void onCreateEngine() {
        ImageInputEngine imageInputEngine = new ImageInputEngine((EglEngineProviderInternal) getEngineContext().getEglEngineProvider(), 1, 1);
        // Binds whatever server was attached before the engine existed, so an early
        // attachNodesServer is not lost.
        imageInputEngine.bindNodesServer(getNodesServer());
        setEngine(imageInputEngine);
    }

    @Override
    public void attachNodesServer(NodesServer nodesServer) {
        super.attachNodesServer(nodesServer);
        // Before onCreateEngine there is no engine to rebind; the stored server is picked up at
        // creation instead.
        if (getEngine() != null) {
            getEngine().bindNodesServer(nodesServer);
        }
    }

    /**
     * Passes the flag to the engine's refresh; onCreateEngine must have run first.
     */
    public void setEnabled(boolean enable){
        getEngine().refresh(enable);
    }

}
