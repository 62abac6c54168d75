/*
 * Forwards external-camera source settings to an ExtCameraRenderManager. Effect switching and
 * source size go to the manager itself, while mirroring and adaptive preview mode go to the
 * preview settings of its frame engine.
 */
package com.renvozo.library.media.render.hub;

import com.renvozo.library.media.camera.hub.renderarch.extcamera.ExtCameraRenderManager;
import com.renvozo.library.media.renderarch.image.MTImageManager;

public final class ExtCameraSourceControllerImpl implements ExtCameraSourceController {

    public final MTImageManager mImageManager;
    /**
     * Every forwarding setter dereferences this manager, so it must be non-null before any of them
     * is called.
     */
    public final ExtCameraRenderManager mExtCameraManager;

    public ExtCameraSourceControllerImpl(MTImageManager imageManager, ExtCameraRenderManager extCameraManager) {
        this.mImageManager = imageManager;
        this.mExtCameraManager = extCameraManager;
    }

    @Override
    public void setEnableSyncTextureEffectOnPreview(boolean enable) {
        mExtCameraManager.setEnableSyncTextureEffectOnPreview(enable);
    }

    @Override
    public boolean isSupported(int flag) {
        return false;
    }

    @Override
    public Object getExtra() {
        return null;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void setEnableFlashlight(boolean enable) {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isRatioValid(float ratio) {
        return false;
    }

    @Override
    public void setSourceSize(int width, int height) {
        mExtCameraManager.setSourceSize(width, height);
    }

    @Override
    public void setPreviewMirror(boolean mirror) {
        // Goes through frameEngine.getPreviewSettings(), the same object
        // setEnableAdapterPreviewMode writes to, so both settings live in the engine's preview
        // state rather than on the manager.
        mExtCameraManager.frameEngine.getPreviewSettings().setPreviewMirror(mirror);
    }

    @Override
    public void setEnableAdapterPreviewMode(int mode) {
        mExtCameraManager.frameEngine.getPreviewSettings().setEnableAdapterPreviewMode(mode);
    }
}
