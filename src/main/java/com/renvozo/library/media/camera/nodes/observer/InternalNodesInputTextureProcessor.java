package com.renvozo.library.media.camera.nodes.observer;

/**
 * An input texture processor of the library itself (tried before the app's); it is also told when
 * the producer notifies its internal processors.
 */
public interface InternalNodesInputTextureProcessor extends NodesInputTextureProcessor {
    void onInternalNotify();
}
