/*
 * Reacts to capture-status changes from the nodes framework. Only when the status string is
 * "camera" does it call the parameterless onCameraStatusChanged on each registered observer that
 * is a NodesBaseCameraStatusObserver. Other modes produce no calls, and so does an object with no
 * nodes server attached.
 */
package com.renvozo.library.media.camera.hub;

import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesCaptureObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesBaseCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

import java.util.ArrayList;

/**
 * 拍照状态为 camera 时，通知所有 {@link NodesBaseCameraStatusObserver}
 */
public final class CameraStatusDispatcher extends BaseNodesObject implements InternalNodesCaptureObserver {

    @Override
    public final void onCaptureStatusChanged(String mode) {
        // Because the constant is compared first, a null mode also returns here without a
        // NullPointerException.
        if (!"camera".equals(mode)) {
            return;
        }
        if (getNodesServer() != null) {
            ArrayList<NodesObserver> nodesObservers = getNodesServer().getNodesObservers();
            for (int i = 0; i < nodesObservers.size(); i++) {
                if (nodesObservers.get(i) instanceof NodesBaseCameraStatusObserver) {
                    ((NodesBaseCameraStatusObserver) nodesObservers.get(i)).onCameraStatusChanged();
                }
            }
        }
    }
}
