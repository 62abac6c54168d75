/*
 * Eight no-op default callbacks, one for each stage of the container's lifecycle from create to
 * destroy, each given the container. Create and view-created also receive the saved state bundle,
 * and save-instance-state receives the bundle to write into; an implementer overrides only the
 * stages it cares about.
 */
package com.renvozo.library.media.camera.nodes.observer;

import android.os.Bundle;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer of the UI container's lifecycle, told before the public ones.
 */
public interface InternalNodesUiStatusObserver extends NodesObserver {
    default void onInternalCreate(MTCameraContainer container, Bundle savedInstanceState) {
    }

    default void onInternalViewCreated(MTCameraContainer container, Bundle savedInstanceState) {
    }

    default void onInternalStart(MTCameraContainer container) {
    }

    default void onInternalResume(MTCameraContainer container) {
    }

    default void onInternalPause(MTCameraContainer container) {
    }

    default void onInternalStop(MTCameraContainer container) {
    }

    default void onInternalSaveInstanceState(MTCameraContainer container, Bundle outState) {
    }

    default void onInternalDestroy(MTCameraContainer container) {
    }
}
