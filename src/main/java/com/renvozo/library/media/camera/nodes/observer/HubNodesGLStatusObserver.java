package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.HubCameraNodes;
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData;

/**
 * Hub observer of the hub's GL resources being made and released, and of each frame drawn with
 * effects: the render thread's GL status under the hub's names.
 */
public interface HubNodesGLStatusObserver extends NodesGLStatusObserver, HubCameraNodes {
    default void onGlInit() {
    }

    default void onGlRelease() {
    }

    /** A frame after the renderers (on the render thread). */
    default void onEffectFrame(EffectFrameData data) {
    }

    @Override
    default void onGLResourceInit() {
        onGlInit();
    }

    @Override
    default void onGLResourceRelease() {
        onGlRelease();
    }

    @Override
    default void onTextureCallback(EffectFrameData effectFrameData) {
        onEffectFrame(effectFrameData);
    }
}
