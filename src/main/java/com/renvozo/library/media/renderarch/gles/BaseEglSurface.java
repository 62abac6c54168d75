/*
 * Wraps one EGL surface of an EglCore and forwards make-current, swap, presentation-time and
 * release calls to that core. An offscreen surface records its size when created. A surface made
 * elsewhere keeps -1 and reads its size from EGL on each call.
 */
package com.renvozo.library.media.renderarch.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An EGL surface of an EglCore.
 */
public class BaseEglSurface {
    protected final EglCore eglCore;
    protected EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * -1 means the size is not known here; getWidth and getHeight then ask EGL through the core,
     * which returns 0 when there is no display.
     */
    protected int width = -1;
    protected int height = -1;

    public BaseEglSurface(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void createOffscreenSurface(int width, int height) {
        eglSurface = eglCore.createOffscreenSurface(width, height);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width < 0 ? eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH) : width;
    }

    public int getHeight() {
        return height < 0 ? eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT) : height;
    }

    /** Makes the surface current; false when it has no EGL surface (released). */
    public boolean makeCurrent() {
        // Checks for EGL_NO_SURFACE so a released or never-created surface is not bound to the
        // context.
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        eglCore.makeCurrent(eglSurface);
        return true;
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    /** Presentation time of the next frame in nanoseconds (for encoders). */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    public boolean isCurrent() {
        // Compares against this thread's current draw surface, so it is false when the surface is
        // current only on another thread.
        return eglSurface != EGL14.EGL_NO_SURFACE && eglSurface.equals(EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
    }

    public void releaseEglSurface() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        // Resetting to -1 makes later size queries go back to EGL instead of returning the old
        // size.
        width = height = -1;
    }
}
