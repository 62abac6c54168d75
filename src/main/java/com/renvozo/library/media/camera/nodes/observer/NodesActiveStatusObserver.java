/*
 * Three no-op callbacks: pipeline active and inactive, each with the hub's name and a data id,
 * plus a bare notice when going inactive finishes.
 */
package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the pipeline becoming active or inactive.
 */
public interface NodesActiveStatusObserver extends NodesObserver {
    default void onPipelineActive(String hubName, int dataId) {
    }

    default void onPipelineInactive(String hubName, int dataId) {
    }

    default void onPipelineInactiveFinish() {
    }
}
