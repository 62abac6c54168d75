package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Hub observer of the hub's GL resources being made and released.
 */
public interface HubNodesGLStatusObserver extends NodesObserver {
    default void onGlInit() {
    }

    default void onGlRelease() {
    }
}
