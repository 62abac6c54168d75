package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer that collects statistics of ratio changes and page pauses.
 */
public interface InternalNodesStatisticsNodes extends NodesObserver {
    default void beforeAspectRatioChanged(@NonNull AspectRatio before, @NonNull AspectRatio after, boolean isLimitChanged, boolean isReset) {
    }

    default void onPagePause() {
    }

    /** A camera was built; buildTime is when its build started. */
    default void afterCameraBuild(@Nullable MTCamera camera, long buildTime) {
    }

    /** The camera's device is about to be released. */
    default void beforeCameraRelease() {
    }

    /** The id of the camera device opened. */
    default void setCameraId(String cameraId) {
    }

    /** The id of the last material the effects renderer applied (null when none has an id). */
    default void setLastMaterialId(String materialId) {
    }
}
