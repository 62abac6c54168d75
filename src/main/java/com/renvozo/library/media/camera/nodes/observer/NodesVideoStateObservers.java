package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Told of the mock video source's playback: started, paused, stopped, failed.
 */
public interface NodesVideoStateObservers extends NodesObserver {
    default void onVideoStart() {
    }

    default void onVideoPause() {
    }

    default void onVideoStop() {
    }

    default void onVideoError(int error, int extra, String msg) {
    }
}
