/*
 * Four no-op callbacks for a focus run, each given the camera: start, which also carries an int
 * type, then success, moving and end.
 */
package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the camera's focus runs.
 */
public interface NodesAutoFocusObserver extends NodesObserver {
    default void onAutoFocusStart(MTCamera camera, int type) {
    }

    default void onAutoFocusSuccess(MTCamera camera) {
    }

    default void onAutoFocusMoving(MTCamera camera) {
    }

    default void onAutoFocusEnded(MTCamera camera) {
    }
}
