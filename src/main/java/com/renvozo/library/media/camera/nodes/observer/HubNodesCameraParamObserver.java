package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Hub observer of a camera parameter value.
 */
public interface HubNodesCameraParamObserver extends NodesObserver {
    default void onCameraParamChanged(float value) {
    }
}
