package com.renvozo.library.media.camera.hub.source.surface;

import com.renvozo.library.media.renderarch.arch.source.BaseController;

/**
 * The hub's controller for a camera run outside it that draws into the hub's surface texture:
 * the camera's state as the host reports it, the source size and mirroring, and whether effects
 * are kept in step with the preview frames and the RGBA read-back.
 */
public interface MTExtCameraSourceController extends BaseController {
    void onCameraOpen(String cameraId);

    void onCameraStartPreview();

    void onCameraPreviewStarted();

    void onCameraClose();

    void setSourceSize(int width, int height);

    void setPreviewMirror(boolean mirror);

    void setEnableAdapterPreviewMode(int mode);

    void setEnableSyncTextureEffectOnRgba(boolean enable);

    void setEnableSyncTextureEffectOnPreviewFrame(boolean enable);
}
