package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the camera's status: open, preview, switch, ratio, flash, error and close.
 */
public interface NodesBaseCameraStatusObserver extends NodesObserver {
    default void onCameraStatusChanged() {
    }

    default void beforeCameraStartPreview() {
    }

    default void afterCameraStartPreview() {
    }

    default void beforeCameraStopPreview() {
    }

    default void afterCameraStopPreview() {
    }

    default void onPrepareSwitchCamera() {
    }

    default void afterSwitchCamera() {
    }

    default void onFirstFrameAvailable() {
    }

    default void beforeAspectRatioChanged(@NonNull AspectRatio before, @NonNull AspectRatio after) {
    }

    default void onAspectRatioSwitchFinish(@NonNull AspectRatio aspectRatio) {
    }

    default void onFlashModeApplied(String flashMode) {
    }

    default void onCameraError(String error) {
    }

    default void onCameraClosed() {
    }

    /** The camera's device was released. */
    default void onCameraRelease() {
    }

    /** The camera was destroyed with its container. */
    default void onCameraDestroyed() {
    }
    /** A frame was captured from the effects pipeline. */
    default void afterCaptureFrame() {
    }
}
