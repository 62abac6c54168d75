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
    /** The id of the picture the next frames belong to (null when none). */
    default void setPictureId(String pictureId) {
    }
    /** The capture mode the frames are told under ("livePhoto", ...). */
    default void setCaptureMode(@NonNull String captureMode) {
    }
    default boolean isFpsStatisticsEnabled() {
        return false;
    }
    /** Whether the camera's open and permission errors are left out of the statistics. */
    default void setIgnoreOpenErrors(boolean ignore) {
    }
}
