package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;

/**
 * A node that works on each frame on the render thread after the renderers, with their programs.
 */
public interface NodesRenderProcessExtObserver extends NodesObserver {
    void onRenderProcessExt(RenderFrameData frameData, RenderTexturePrograms programs);
}
