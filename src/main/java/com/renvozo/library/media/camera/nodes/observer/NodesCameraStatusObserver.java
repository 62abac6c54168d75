package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;

/**
 * Observer of the camera's status that also hears of a successful open.
 */
public interface NodesCameraStatusObserver extends NodesBaseCameraStatusObserver {
    default void onCameraOpenSuccess(MTCamera camera, CameraInfo cameraInfo) {
    }

    /** The camera failed to open. */
    default void onCameraOpenFailed() {
    }

    /** The preview is about to change to this aspect ratio. */
    default void beforeAspectRatioChanged(@NonNull AspectRatio ratio) {
    }

    /** The preview's aspect ratio changed from oldRatio to currentRatio. */
    default void onAspectRatioChanged(@NonNull AspectRatio currentRatio, @NonNull AspectRatio oldRatio) {
    }
}
