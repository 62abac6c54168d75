/*
 * A single no-op callback passing the new orientation first and the previous one second, both as
 * plain ints.
 */
package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the activity's orientation.
 */
public interface NodesActivityOrientationObserver extends NodesObserver {
    default void onActivityOrientationChanged(int orientation, int preOrientation) {
    }
}
