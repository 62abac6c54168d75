package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesFrequentlyObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the first preview frame and, among the frequently told nodes, of each preview
 * frame's data.
 */
public interface NodesFrameCallbackObserver extends NodesObserver, NodesFrequentlyObserver {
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
