package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the first preview frame.
 */
public interface NodesFrameCallbackObserver extends NodesObserver {
    default void onFirstFrameAvailable() {
    }
}
