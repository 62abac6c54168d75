/*
 * Adapts a base render implementation to the renderer manager's Renderer callback so the manager
 * can drive it. GL resource init and release are forwarded unchanged. Each render call first runs
 * pending render-queue work, then prepares the frame data, then draws. The renderer always reports
 * itself enabled and uses the render's log tag as its name, and the bound nodes server is only
 * stored.
 */
package com.renvozo.library.media.camera.render.ee;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.render.core.protocol.MTBaseRenderImpl;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;

/**
 * Puts the effects renderer in the hub's render chain: on the render thread it inits and releases
 * the renderer's GL resources and draws each frame through it (tasks waiting for the render
 * thread run first).
 */
public class MTEERenderBridge implements Nodes {
    private final MTBaseRenderImpl<?, ?> render;
    private NodesServer nodesServer;
    private final RendererManager.Renderer renderer = new RendererManager.Renderer() {
        @Override
        public String getRendererName() {
            return render.getLogTag();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public int render(RenderTexturePrograms programs, RenderFrameData data, int inputTexture,
                          int outputFbo, int width, int height) {
            // Draining before prepareRender lets work queued for the render thread take effect in
            // this frame rather than the next one.
            render.drainRenderQueue();
            render.prepareRender(data);
            // The same width and height are passed for both size pairs, so input and output sizes
            // always match.
            return render.renderToTexture(width, height, inputTexture, outputFbo, width, height);
        }

        @Override
        public void onGLResourceInit() {
            render.glResourceInit();
        }

        @Override
        public void onGLResourceRelease() {
            render.glResourceRelease();
        }
    };

    public MTEERenderBridge(MTBaseRenderImpl<?, ?> render) {
        this.render = render;
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public RendererManager.Renderer getRenderer() {
        return renderer;
    }
}
