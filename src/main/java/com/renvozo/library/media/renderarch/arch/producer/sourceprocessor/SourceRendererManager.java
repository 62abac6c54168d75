package com.renvozo.library.media.renderarch.arch.producer.sourceprocessor;

import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renderers that work on the source frame before it leaves the producer, in the order added; each
 * gets the output of the one before.
 */
public class SourceRendererManager {
    private final List<SourceRenderer> renderers = new CopyOnWriteArrayList<>();
    private final RenderResult result = new RenderResult();

    public void addRenderer(SourceRenderer renderer) {
        if (!renderers.contains(renderer)) {
            renderers.add(renderer);
        }
    }

    public RenderResult render(MTFbo input, MTFboTextureCache cache) {
        MTFbo current = input;
        for (SourceRenderer renderer : renderers) {
            MTFbo out = renderer.render(current, cache);
            if (out != null) {
                current = out;
            }
        }
        result.outputFbo = current;
        return result;
    }

    public interface SourceRenderer {
        /** The frame after this renderer (input itself when it drew in place), or null to keep input. */
        MTFbo render(MTFbo input, MTFboTextureCache cache);
    }

    public static class RenderResult {
        public MTFbo outputFbo;
    }
}
