/*
 * Sets up an EGL display, a GLES 2 config with 8-bit RGBA and a context, optionally shared with
 * another context and optionally recordable. It then makes and destroys window and pbuffer
 * surfaces for that config. Each surface call first checks hasDisplay, so on a host without a
 * display the calls return EGL_NO_SURFACE, false or 0 instead of calling EGL. release() tears down
 * the context and display and marks the core released, but surfaces made through it must be
 * destroyed by their owners with releaseSurface first.
 */
package com.renvozo.library.media.renderarch.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * An EGL display and context (GLES 2, recordable config), optionally sharing another context.
 * Where the host has no EGL display, the core is kept without one and GL calls go to whatever the host
 * gives.
 */
public class EglCore {
    private static final String TAG = "EglCore";
    public static final int FLAG_RECORDABLE = 0x01;
    /**
     * The EGL attribute that asks for a config whose surfaces can feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig eglConfig;
    private boolean released;

    public EglCore() {
        this(null, FLAG_RECORDABLE);
    }

    public EglCore(EGLContext sharedContext, int flags) {
        // EGL14 needs EGL_NO_CONTEXT rather than null to mean an unshared context.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // The early returns leave eglConfig null and eglContext EGL_NO_CONTEXT, so every later
        // surface call takes its no-display or no-config branch.
        if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY) {
            Log.w(TAG, "no EGL display on this host");
            return;
        }
        int[] version = new int[2];
        // The major version is written to version[0] and the minor to version[1]; neither is used
        // afterwards.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            Log.w(TAG, "eglInitialize failed");
            return;
        }
        // Without FLAG_RECORDABLE the slot becomes EGL_NONE, which ends the attribute list there,
        // so the trailing 1 is never read and only the colour and GLES 2 attributes apply. With
        // the flag set, the list asks for EGL_RECORDABLE_ANDROID = 1.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // At most one matching config is requested; the first is taken as the core's config.
        if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, 1, numConfigs, 0)) {
            Log.w(TAG, "no EGL config");
            return;
        }
        eglConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // The client version 2 attribute makes the context a GLES 2 context, matching the config's
        // renderable type.
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, sharedContext, contextAttribs, 0);
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public boolean hasDisplay() {
        return eglDisplay != null && eglDisplay != EGL14.EGL_NO_DISPLAY;
    }

    /** The EGL error of this thread's last EGL call (EGL_SUCCESS when none). */
    public int checkEglError() {
        return EGL14.eglGetError();
    }

    public boolean isReleased() {
        return released;
    }

    public EGLSurface createWindowSurface(Object surface) {
        // Returns EGL_NO_SURFACE when setup stopped early, which BaseEglSurface.makeCurrent then
        // treats as having no surface.
        if (!hasDisplay() || eglConfig == null) {
            return EGL14.EGL_NO_SURFACE;
        }
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        return EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, surfaceAttribs, 0);
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        if (!hasDisplay() || eglConfig == null) {
            return EGL14.EGL_NO_SURFACE;
        }
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        return EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs, 0);
    }

    public void makeCurrent(EGLSurface surface) {
        if (hasDisplay()) {
            // Binds the same surface for both drawing and reading.
            EGL14.eglMakeCurrent(eglDisplay, surface, surface, eglContext);
        }
    }

    public boolean swapBuffers(EGLSurface surface) {
        return hasDisplay() && EGL14.eglSwapBuffers(eglDisplay, surface);
    }

    public void setPresentationTime(EGLSurface surface, long nsecs) {
        if (hasDisplay()) {
            EGLExt.eglPresentationTimeANDROID(eglDisplay, surface, nsecs);
        }
    }

    /**
     * The result stays 0 when there is no display, because the array starts zeroed and is never
     * written.
     */
    public int querySurface(EGLSurface surface, int what) {
        int[] value = new int[1];
        if (hasDisplay()) {
            EGL14.eglQuerySurface(eglDisplay, surface, what, value, 0);
        }
        return value[0];
    }

    public void releaseSurface(EGLSurface surface) {
        if (hasDisplay() && surface != null && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, surface);
        }
    }

    public void release() {
        if (hasDisplay()) {
            // Unbinds the context from this thread first, then destroys it, releases the thread's
            // EGL state and terminates the display.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        // Cleared even without a display, so hasDisplay is false afterwards and later calls on
        // this core do nothing.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        released = true;
    }

    /** A GL fence after the commands issued so far, or 0 where fences are not had. */
    public static long createFenceSync() {
        // On a GLES 2 context this flushes and returns 0; on GLES 3 it returns a fence, so callers
        // should check the result with isValidFenceSync.
        return GlUtil.createFenceSync();
    }

    /**
     * 0 is the only value treated as invalid, which matches the 0 that createFenceSync returns on
     * GLES 2.
     */
    public static boolean isValidFenceSync(long sync) {
        return sync != 0;
    }

    public static boolean isValidSync(long sync) {
        return isValidFenceSync(sync);
    }
}
