package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the camera's lifecycle: opening, readiness, preview stop and cost, ratio changes.
 */
public interface NodesLifecycleObserver extends NodesObserver {
    default void onPreviewCostReported(MTCamera camera, long previewCost) {
    }

    /** The camera is about to be opened. */
    default void beforeCameraOpen() {
    }

    /** The camera with this id failed to open. */
    default void onCameraOpenFailed(String cameraId) {
    }

    /** The opened camera is prepared to start its preview. */
    default void onCameraReady() {
    }

    /** The camera's preview has stopped. */
    default void onPreviewStopped() {
    }

    /** The preview switched from one aspect ratio to the other. */
    default void afterAspectRatioChanged(@NonNull AspectRatio currentRatio, @NonNull AspectRatio targetRatio) {
    }
}
