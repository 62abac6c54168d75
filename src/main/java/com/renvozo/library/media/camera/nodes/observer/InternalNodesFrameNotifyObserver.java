package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesFrequentlyObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer, among the frequently told nodes, of each preview frame and of when preview
 * frames stop.
 */
public interface InternalNodesFrameNotifyObserver extends NodesObserver, NodesFrequentlyObserver {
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
