/*
 * Declares hooks for a UI container's lifecycle, from creation through start, resume, pause, stop
 * and save to destroy. Each has an empty default, so a node overrides only what it needs. Every
 * hook takes the container, so an observer need not hold a reference to it.
 */
package com.renvozo.library.media.camera.nodes.observer;

import android.os.Bundle;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the UI container's lifecycle.
 */
public interface NodesUiStatusObserver extends NodesObserver {
    default void onCreate(MTCameraContainer container, Bundle savedInstanceState) {
    }

    default void onViewCreated(MTCameraContainer container, Bundle savedInstanceState) {
    }

    default void onStart(MTCameraContainer container) {
    }

    default void onResume(MTCameraContainer container) {
    }

    default void onPause(MTCameraContainer container) {
    }

    default void onStop(MTCameraContainer container) {
    }

    /**
     * outState is the bundle to write into; the restore hook below takes the saved one back.
     */
    default void onSaveInstanceState(MTCameraContainer container, Bundle outState) {
    }
    /** The container's state is restored from the saved one. */
    default void onContainerRestoreState(MTCameraContainer container, Bundle savedInstanceState) {
    }

    default void onDestroy(MTCameraContainer container) {
    }
}
