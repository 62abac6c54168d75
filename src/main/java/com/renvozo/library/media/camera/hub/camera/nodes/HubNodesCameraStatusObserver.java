package com.renvozo.library.media.camera.hub.camera.nodes;

import com.renvozo.library.media.camera.hub.camera.params.MTCameraParams;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Told when the opened camera's parameters are ready for the hub's parts to read and change.
 */
public interface HubNodesCameraStatusObserver extends NodesObserver {
    default void onCameraParamsReady(MTCameraParams params) {
    }
}
