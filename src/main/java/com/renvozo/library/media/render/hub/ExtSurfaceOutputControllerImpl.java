/*
 * Exposes the surface-output controller API by logging each call and handing the SurfaceTexture to
 * the shared ExtSurfaceTextureOutputReceiver.
 */
package com.renvozo.library.media.render.hub;

import android.graphics.SurfaceTexture;

import com.renvozo.library.media.camera.hub.output.surface.MTExtSurfaceOutputController;
import com.renvozo.library.media.camera.util.Logger;

/**
 * surface 输出控制器接口实现类，转发到ExtSurfaceTextureOutputReceiver的具体实现
 */
public final class ExtSurfaceOutputControllerImpl implements MTExtSurfaceOutputController {

    public final ExtSurfaceTextureOutputReceiver receiver;

    public ExtSurfaceOutputControllerImpl(ExtSurfaceTextureOutputReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void setOutputSurfaceTexture(SurfaceTexture st) {
        if (Logger.isEnabled()) {
            Logger.log("MTExtSurfaceOutputController", "[MTEXTCamera]setOutputSurfaceTexture:" + st);
        }
        // The receiver ignores a repeat of its current SurfaceTexture; otherwise it wraps the new
        // one in a Surface and rebuilds its window surface on the next makeCurrent.
        receiver.setOutputSurfaceTexture(st);
    }
}
