package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the first preview frame.
 */
public interface NodesFrameCallbackObserver extends NodesObserver {
    default void onFirstFrameAvailable() {
    }

    /**
     * Whether this observer needs the preview frame callback opened.
     */
    default boolean isPreviewOpened() {
        return false;
    }

    default void onPreviewFrame(byte[] data, int width, int height) {
    }
}
