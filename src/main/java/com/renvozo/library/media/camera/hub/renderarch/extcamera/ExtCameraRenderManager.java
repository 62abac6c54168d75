package com.renvozo.library.media.camera.hub.renderarch.extcamera;

import com.renvozo.library.media.render.hub.ExtFrameInputEngine;
import com.renvozo.library.media.render.hub.ExtSurfaceTextureRenderBinder;

/**
 * The render side of a camera run outside the hub: the input engine that takes the camera's frames
 * from its SurfaceTexture (made by the render binder once the pipeline is there), and what the
 * camera's owner tells it of the frames: their size and whether the camera faces the user.
 */
public final class ExtCameraRenderManager {
    public final FrameEngine frameEngine;

    public ExtCameraRenderManager(ExtSurfaceTextureRenderBinder renderBinder) {
        this.frameEngine = new FrameEngine(renderBinder);
    }

    /**
     * Told on camera open whether the camera faces the user: the engine turns and mirrors the
     * frames of a front camera the other way.
     */
    public void setEnableSyncTextureEffectOnPreview(boolean enable) {
        frameEngine.getPreviewSettings().setCameraFacing(enable);
    }

    /** The size the camera draws its frames at. */
    public void setSourceSize(int width, int height) {
        frameEngine.getPreviewSettings().onSurfaceSizeChanged(width, height);
    }

    /** The input engine the binder made for the pipeline; its settings apply on its own thread. */
    public static final class FrameEngine {
        private final ExtSurfaceTextureRenderBinder renderBinder;

        FrameEngine(ExtSurfaceTextureRenderBinder renderBinder) {
            this.renderBinder = renderBinder;
        }

        public ExtFrameInputEngine getPreviewSettings() {
            return renderBinder.getEngine();
        }
    }
}
