package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData;

/**
 * A node told when the render thread's GL resources are made and released, and of each frame
 * drawn with effects.
 */
public interface NodesGLStatusObserver extends NodesObserver {
    default void onGLResourceInit() {
    }

    default void onGLResourceRelease() {
    }

    /** A frame after the renderers (on the render thread). */
    default void onTextureCallback(EffectFrameData effectFrameData) {
    }
}
