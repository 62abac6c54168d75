/*
 * Hands the binder's current surface texture to its camera when run. Both fields are read at run
 * time rather than at construction, so a posted runnable uses whatever the binder holds then; with
 * no camera it only logs.
 */
package com.renvozo.library.media.camera.hub;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.util.Logger;

public final class SurfaceCreatedRunnable implements Runnable {
    public final CameraSourceRenderBinder binder;

    public SurfaceCreatedRunnable(CameraSourceRenderBinder renderBinder) {
        this.binder = renderBinder;
    }

    @Override
    public final void run() {
        MTCamera camera = binder.camera;
        if (camera == null) {
            if (Logger.isEnabled()) {
                Logger.debug("CameraSourceRenderBinder", "onSurfaceTextureCreated mCamera is null!!");
            }
            return;
        }
        camera.onSurfaceChanged(binder.surfaceTexture);
    }
}
