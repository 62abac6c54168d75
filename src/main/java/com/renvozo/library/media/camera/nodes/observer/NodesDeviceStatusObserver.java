/*
 * Two no-op callbacks: a notice that device status is ready, and a display orientation change
 * carrying the orientation and an orientation layout value.
 */
package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the device's display orientation.
 */
public interface NodesDeviceStatusObserver extends NodesObserver {
    default void onDeviceStatusReady() {
    }

    default void onDisplayOrientationChanged(int displayOrientation, int orientationLayout) {
    }
}
