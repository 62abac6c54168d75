/*
 * A single no-op callback told whether the auto exposure and auto focus lock is now on.
 */
package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the AE/AF lock.
 */
public interface NodesAutoExposureFocusLockObserver extends NodesObserver {
    default void onAeAfLockChanged(boolean locked) {
    }
}
