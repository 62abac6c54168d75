package com.renvozo.library.media.camera.hub.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesFrequentlyObserver;

/**
 * Told of each frame an external source read back, as YUV (NV21) bytes.
 */
public interface HubNodesYuvDataProducerObserver extends NodesFrequentlyObserver {
    void onYuvDataProduced(byte[] yuv, int width, int height);
}
