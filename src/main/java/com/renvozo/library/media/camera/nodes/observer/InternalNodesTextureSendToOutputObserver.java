package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Told when a frame's texture is handed to the outputs (its texture id and the filter index).
 */
public interface InternalNodesTextureSendToOutputObserver extends NodesObserver {
    void onTextureSendToOutput(int textureId, int filterIndex);
}
