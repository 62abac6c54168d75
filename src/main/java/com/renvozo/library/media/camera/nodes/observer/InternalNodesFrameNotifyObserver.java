package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer told when preview frames stop.
 */
public interface InternalNodesFrameNotifyObserver extends NodesObserver {
    default void onPreviewFrameStopped() {
    }

    /**
     * Whether this observer is told of each preview frame.
     */
    default boolean isFrameNotifyRequired() {
        return false;
    }

    default void onPreviewFrameUpdate() {
    }
}
