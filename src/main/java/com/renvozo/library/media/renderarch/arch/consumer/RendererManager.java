package com.renvozo.library.media.renderarch.arch.consumer;

import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The renderers of a hub (effects, portrait blur, ...) run on the render thread in the order added:
 * each draws the output of the one before into a framebuffer from the cache; interceptors are told
 * before and after.
 */
public class RendererManager {
    private final int hubType;
    private final List<Renderer> renderers = new CopyOnWriteArrayList<>();
    private final List<RenderInterceptor> interceptors = new CopyOnWriteArrayList<>();
    private RenderTexturePrograms programs;
    private boolean initialized;

    public RendererManager(int hubType) {
        this.hubType = hubType;
    }

    public int getHubType() {
        return hubType;
    }

    public void addRenderers(Renderer... list) {
        for (Renderer renderer : list) {
            if (renderer != null && !renderers.contains(renderer)) {
                renderers.add(renderer);
                if (initialized) {
                    renderer.onGLResourceInit();
                }
            }
        }
    }

    public void addInterceptor(RenderInterceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    public void removeInterceptor(RenderInterceptor interceptor) {
        interceptors.remove(interceptor);
    }

    /** On the render thread once its GL context is ready. */
    public void init(RenderTexturePrograms programs) {
        this.programs = programs;
        initialized = true;
        for (Renderer renderer : renderers) {
            renderer.onGLResourceInit();
        }
    }

    /** Tells the interceptors that a frame is about to be rendered. */
    public void renderFrame(RenderTexturePrograms programs, RenderFrameData data) {
        for (RenderInterceptor interceptor : interceptors) {
            interceptor.interceptFrame(programs, data);
            interceptor.onRenderStart(programs, data);
        }
    }

    /**
     * Runs the enabled renderers on the frame in input and returns the framebuffer holding the
     * result (input itself when no renderer drew). Framebuffers a later renderer replaced go back to
     * the cache; input is never recycled here.
     */
    public MTFbo execute(RenderFrameData data, MTFbo input, MTFboTextureCache cache) {
        MTFbo current = input;
        int index = 0;
        for (Renderer renderer : renderers) {
            if (!renderer.isEnabled()) {
                continue;
            }
            MTFbo output = cache.obtain(current.getWidth(), current.getHeight());
            int result = renderer.render(programs, data, current.getTextureId(), output.getFboId(),
                    current.getWidth(), current.getHeight());
            if (result == output.getTextureId()) {
                if (current != input) {
                    cache.recycle(current);
                }
                current = output;
            } else {
                cache.recycle(output);
            }
            for (RenderInterceptor interceptor : interceptors) {
                interceptor.interceptRenderer(programs, current.getTextureId(), renderer, data, current);
                interceptor.afterRender(programs, index, renderer, data, current);
            }
            index++;
        }
        return current;
    }

    public void destroy() {
        for (Renderer renderer : renderers) {
            renderer.onGLResourceRelease();
        }
        initialized = false;
        programs = null;
    }

    /** One renderer of the chain. */
    public interface Renderer {
        String getRendererName();

        boolean isEnabled();

        /**
         * Draws the frame held by texture inputTexture (width x height) into framebuffer outputFbo and
         * returns the texture of the result: outputFbo's texture when it drew, inputTexture when not.
         */
        int render(RenderTexturePrograms programs, RenderFrameData data, int inputTexture, int outputFbo,
                   int width, int height);

        default void onGLResourceInit() {
        }

        default void onGLResourceRelease() {
        }
    }

    /** Watches the frames through the renderers. */
    public interface RenderInterceptor {
        default void interceptFrame(RenderTexturePrograms programs, RenderFrameData data) {
        }

        default void onRenderStart(RenderTexturePrograms programs, RenderFrameData data) {
        }

        default void interceptRenderer(RenderTexturePrograms programs, int textureId, Renderer renderer,
                                       RenderFrameData data, MTFbo fbo) {
        }

        default void afterRender(RenderTexturePrograms programs, int renderIndex, Renderer renderer,
                                 RenderFrameData data, MTFbo fbo) {
        }

        default void interceptTexture(RenderTexturePrograms programs, int textureId, int width, int height,
                                      RenderFrameData data) {
        }

        default void onRenderSizeChanged(RenderTexturePrograms programs, int width, int height, int displayFrameRate,
                                         RenderFrameData data) {
        }
    }
}
