/*
 * Exposes a CameraController as the MediaController of an MTPreviewController. The reference is
 * fixed at construction, and the class has no other behavior.
 */
package com.renvozo.library.media.camera.hub;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.hub.camera.controller.MTPreviewController;
import com.renvozo.library.media.camera.hub.camera.impl.CameraController;
import com.renvozo.library.media.renderarch.arch.source.MediaController;

public final class MediaPreviewController implements MTPreviewController {
    @NonNull
    public final MediaController mediaController;

    public MediaPreviewController(@NonNull CameraController cameraController) {
        this.mediaController = cameraController;
    }
}
