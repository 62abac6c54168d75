package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer told each time the camera's status changes.
 */
public interface InternalNodesCameraStatusObserver extends NodesObserver {
    default void onCameraStatusChanged() {
    }
}
