package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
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

    /** The id of the last material the effects renderer applied (null when none has an id). */
    default void setLastMaterialId(String materialId) {
    }
}
