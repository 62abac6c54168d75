package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Hub observer told when the preview cover starts to hide.
 */
public interface HubNodesCoverViewObserver extends NodesObserver {
    default void onCoverViewHideBegin() {
    }
}
