package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the start of an external source stream.
 */
public interface NodesPipelineSourceStreamObserver extends NodesObserver {
    default void onSourceStreamStart() {
    }
}
