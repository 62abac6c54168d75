/*
 * Exposes the portrait-blur renderer of a hub; since it extends Nodes, the protocol itself can
 * also be bound to a nodes server.
 */
package com.renvozo.library.media.camera.render.core.protocol.blurportrait;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;

/**
 * The portrait-blur renderer of a hub.
 */
public interface MTBlurPortraitRenderProtocol extends Nodes {
    RendererManager.Renderer getRenderer();
}
