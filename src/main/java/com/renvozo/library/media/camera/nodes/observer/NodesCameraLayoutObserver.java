/*
 * Two no-op callbacks: one with the newly created layout, one with the layout and its new preview
 * and picture rects. NodesServer also files implementers into its ObserverGroup camera layout list
 * as they join.
 */
package com.renvozo.library.media.camera.nodes.observer;

import android.graphics.Rect;

import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the camera layout's creation and rect changes.
 */
public interface NodesCameraLayoutObserver extends NodesObserver {
    default void onCameraLayoutCreated(MTCameraLayout cameraLayout) {
    }

    default void onCameraLayoutRectsChanged(MTCameraLayout layout, Rect previewRect, Rect pictureRect) {
    }
}
