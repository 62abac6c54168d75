/*
 * Creates an EGL window surface on a Surface or SurfaceTexture through
 * EglCore.createWindowSurface. Its size is left at -1, so BaseEglSurface reads it from EGL on each
 * call. release() destroys the EGL surface and releases the Surface only when one is held and
 * releaseSurface was set.
 */
package com.renvozo.library.media.renderarch.gles;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * An EGL window surface on a Surface or SurfaceTexture.
 */
public class WindowSurface extends BaseEglSurface {
    private Surface surface;
    /**
     * Decides whether release() also releases the Surface this object was given.
     */
    private final boolean releaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    /** On a Surface or a SurfaceTexture, whichever surface is. */
    public WindowSurface(EglCore eglCore, Object surface, boolean releaseSurface) {
        super(eglCore);
        // Any non-Surface object is passed to EGL but not kept, so getSurface returns null and
        // release() does not release it.
        this.surface = surface instanceof Surface ? (Surface) surface : null;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture, boolean releaseSurface) {
        super(eglCore);
        this.releaseSurface = releaseSurface;
        // The surface field stays null here, so release() only destroys the EGL surface and never
        // releases the SurfaceTexture.
        eglSurface = eglCore.createWindowSurface(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    public void release() {
        releaseEglSurface();
        // The field is cleared whether or not the Surface was released, so getSurface returns null
        // afterwards.
        if (surface != null && releaseSurface) {
            surface.release();
        }
        surface = null;
    }
}
