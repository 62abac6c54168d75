package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the camera's preview cost.
 */
public interface NodesLifecycleObserver extends NodesObserver {
    default void onPreviewCostReported(MTCamera camera, long previewCost) {
    }
}
