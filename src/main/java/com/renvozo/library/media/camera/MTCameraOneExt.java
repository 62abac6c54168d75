package com.renvozo.library.media.camera;

import android.hardware.Camera;

/**
 * What a camera offers beyond MTCamera on the Camera1 core: its raw parameters and the preview
 * frame callback, and the preview view's surfaces.
 */
public interface MTCameraOneExt extends CameraPreview.CameraPreviewCallback {
    Camera.Parameters getCameraParameters();

    void openPreviewFrameCallback();

    void closePreviewFrameCallback();
}
