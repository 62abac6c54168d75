package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the hub's creation.
 */
public interface NodesHubLifecycleObserver extends NodesObserver {
    default void onHubCreate(long nanoTime) {
    }

    /** The hub's nodes are set up (right after onHubCreate); initTime is the hub's create time. */
    default void afterNodesInit(long initTime) {
    }

    default void onHubStart() {
    }

    default void onHubResume() {
    }

    default void onHubPause() {
    }

    default void onHubStop() {
    }

    default void onHubSave() {
    }

    default void onHubRestore() {
    }

    default void onHubDestroy() {
    }
}
