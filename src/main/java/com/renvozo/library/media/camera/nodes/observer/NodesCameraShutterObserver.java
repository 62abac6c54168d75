package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the shutter moment of a capture.
 */
public interface NodesCameraShutterObserver extends NodesObserver {
    default void onShutter() {
    }
}
