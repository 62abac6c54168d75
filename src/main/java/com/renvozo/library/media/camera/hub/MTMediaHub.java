package com.renvozo.library.media.camera.hub;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.render.core.initializer.RenderInitializer;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;

import java.util.List;

/**
 * A media hub: a source, its render pipeline and the renderers on it, shared resources and the
 * active state among the hubs of one screen.
 */
public interface MTMediaHub {

    boolean active();

    boolean deactivate();

    void setRenderers(@Nullable List<RendererManager.Renderer> renderers, boolean isPrimary);

    void dumpInfo();

    void dumpFrameDetailInfo();

    MTHubCommonResource getHubCommonResource();

    /** What every hub builder holds: its node server, its engine settings and the renderers to make. */
    abstract class BaseBuilder<T extends BaseBuilder<T>> {
        /** Counts the builders made, so each hub's node server gets its own tag. */
        public static int instanceCount;

        public NodesServer nodesServer;
        public final long createTime = System.nanoTime();
        @Nullable
        public MTHubCommonResource commonResource;
        @Nullable
        public MTEngine.Builder engineConfig;
        public RenderInitializer renderInitializer;
        public boolean enableEERender = true;
        public boolean enableBlurPortrait;
        public boolean enableUnity;

        @SuppressWarnings("unchecked")
        public T setCommonResource(@Nullable MTHubCommonResource commonResource) {
            this.commonResource = commonResource;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setRenderInitializer(RenderInitializer renderInitializer) {
            this.renderInitializer = renderInitializer;
            return (T) this;
        }
    }
}
