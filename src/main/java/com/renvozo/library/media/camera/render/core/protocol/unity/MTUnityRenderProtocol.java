package com.renvozo.library.media.camera.render.core.protocol.unity;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;

/**
 * The unity (3D engine) renderer of a hub.
 */
public interface MTUnityRenderProtocol extends Nodes {
    RendererManager.Renderer getRenderer();
}
