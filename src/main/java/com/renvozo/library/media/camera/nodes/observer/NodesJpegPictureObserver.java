/*
 * Declares the still-capture hooks a node can take up, each with an empty default body, so an
 * implementer overrides only the ones it needs.
 */
package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of still captures.
 */
public interface NodesJpegPictureObserver extends NodesObserver {
    default void beforeTakePicture(@NonNull MTCamera camera) {
    }

    /**
     * Overloads the jpeg-bytes variant below; the two are separate defaults, so overriding one
     * leaves the other empty.
     */
    default void onJpegPictureTaken(@NonNull MTCamera camera, PictureInfo pictureInfo) {
    }

    default void onJpegPictureFinished(@NonNull MTCamera camera) {
    }

    default void afterTakePicture(@NonNull MTCamera camera) {
    }
    /** The picture's jpeg bytes with the camera's picture size. */
    default void onJpegPictureTaken(byte[] jpegData, int cameraWidth, int cameraHeight) {
    }
    /**
     * Takes only the camera, unlike onPictureStart below, which takes nothing.
     */
    default void onShutter(@NonNull MTCamera camera) {
    }
    default void onPictureStart() {
    }
}
