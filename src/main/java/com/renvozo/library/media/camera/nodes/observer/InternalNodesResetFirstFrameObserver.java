package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer told when the preview is ready again, so that the first frame is awaited anew.
 */
public interface InternalNodesResetFirstFrameObserver extends NodesObserver {
    default void onPreviewReady() {
    }
}
