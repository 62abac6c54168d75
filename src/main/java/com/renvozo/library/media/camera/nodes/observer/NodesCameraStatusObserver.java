package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.CameraInfo;

/**
 * Observer of the camera's status that also hears of a successful open.
 */
public interface NodesCameraStatusObserver extends NodesBaseCameraStatusObserver {
    default void onCameraOpenSuccess(MTCamera camera, CameraInfo cameraInfo) {
    }
}
