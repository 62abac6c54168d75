package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer of the preview cover's visibility.
 */
public interface InternalNodesCoverViewObserver extends NodesObserver {
    default void onCoverViewVisibilityChanged(boolean isVisible) {
    }
}
