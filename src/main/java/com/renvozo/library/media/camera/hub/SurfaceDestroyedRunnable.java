/*
 * Tells the binder's camera that the preview surface is gone. The camera is read only when the
 * runnable runs, so a posted runnable sees the binder's current camera; with no camera it logs and
 * returns. The texture it reports is its own field, fixed at construction.
 */
package com.renvozo.library.media.camera.hub;

import android.graphics.SurfaceTexture;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.util.Logger;

public final class SurfaceDestroyedRunnable implements Runnable {
    public final CameraSourceRenderBinder binder;
    public final SurfaceTexture surfaceTexture;

    public SurfaceDestroyedRunnable(CameraSourceRenderBinder binder) {
        this.binder = binder;
        this.surfaceTexture = null;
    }

    @Override
    public final void run() {
        MTCamera camera = binder.camera;
        if (camera == null) {
            if (Logger.isEnabled()) {
                Logger.debug("CameraSourceRenderBinder", "onSurfaceTextureDestroyed mCamera is null!!");
            }
            return;
        }
        camera.onSurfaceDestroyed(surfaceTexture);
    }
}
