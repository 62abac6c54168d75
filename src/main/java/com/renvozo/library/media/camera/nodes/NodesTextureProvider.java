package com.renvozo.library.media.camera.nodes;

import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;

/**
 * A node that computes data from a frame's texture on the render thread (kept by its key with the
 * frame's detected data).
 */
public interface NodesTextureProvider extends Nodes {
    String getProviderKey();

    boolean needProcessTexture();

    /** The data of the frame's texture, or null. */
    Object processTexture(RenderFrameData frameData);
}
