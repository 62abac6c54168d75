package com.renvozo.library.media.camera.hub.renderarch.extcamera;

import com.renvozo.library.media.render.hub.ExtCameraSourceController;
import com.renvozo.library.media.render.hub.ExtCameraSourceControllerImpl;
import com.renvozo.library.media.render.hub.ExtSurfaceTextureRenderBinder;
import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.image.MTImageManager;

/**
 * A source whose frames come from a camera run outside the hub, drawn into the SurfaceTexture of
 * an external-frame input engine. The render binder joins the hub's nodes and makes the engine when
 * the pipeline is bound; the camera's settings go through the ExtCameraSourceController.
 */
public final class ExtFrameSource extends AbsBaseSource {
    public final ExtSurfaceTextureRenderBinder renderBinder = new ExtSurfaceTextureRenderBinder();
    public final ExtCameraRenderManager renderManager = new ExtCameraRenderManager(renderBinder);

    public ExtFrameSource(ExtFrameSourceFactory factory) {
        super(factory.getSourceName());
        factory.getNodesServer().addNodes(renderBinder);
        factory.getControllers().put(ExtCameraSourceController.class,
                new ExtCameraSourceControllerImpl(new MTImageManager(), renderManager));
    }

    @Override
    protected void onPipelineBound() {
        renderBinder.bindPipeline(pipeline);
    }

    @Override
    public AbsInput getInput() {
        return renderBinder.getEngine();
    }
}
