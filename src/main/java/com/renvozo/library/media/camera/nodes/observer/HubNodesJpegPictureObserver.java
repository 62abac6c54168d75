/*
 * Callbacks named for the stages of a still capture: start, encoding, receipt of the JPEG picture
 * info, and saving; all default to no-ops.
 */
package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Hub observer of the steps of a still capture.
 */
public interface HubNodesJpegPictureObserver extends NodesObserver {
    default void onTakePictureStart() {
    }

    default void onTakePictureEncoding() {
    }

    default void onJpegPictureReceived(PictureInfo info) {
    }

    default void onTakePictureSaved() {
    }
}
