package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer of the pipeline's release.
 */
public interface InternalNodesActiveStatusObserver extends NodesObserver {
    default void onPipelineRelease(String hubName) {
    }
}
