package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer of the camera's open flag, invocations and first frame.
 */
public interface InternalNodesInvokeObserver extends NodesObserver {
    default void onInvoke() {
    }

    default void onInvokeFinished() {
    }

    default void onOpenFlagChanged(boolean isOpened) {
    }

    default void afterFirstFrameAvailable() {
    }
}
