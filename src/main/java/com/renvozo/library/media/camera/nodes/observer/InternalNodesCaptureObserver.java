package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer of the capture status.
 */
public interface InternalNodesCaptureObserver extends NodesObserver {
    default void onCaptureStatusChanged(String mode) {
    }
}
