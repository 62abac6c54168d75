package com.renvozo.library.media.camera.hub.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesFrequentlyObserver;

import java.nio.ByteBuffer;

/**
 * Told of each frame an external source read back, as RGBA pixels (read from position 0).
 */
public interface HubNodesRgbaDataProducerObserver extends NodesFrequentlyObserver {
    void onRgbaDataProduced(ByteBuffer rgba, int width, int height);
}
