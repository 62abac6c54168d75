package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the hub's creation.
 */
public interface NodesHubLifecycleObserver extends NodesObserver {
    default void onHubCreate(long nanoTime) {
    }
}
