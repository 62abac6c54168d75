/*
 * Wraps an EGL window surface made over an Android Surface with the given EglCore; the Surface
 * must be non-null when constructed. After release every method does nothing or returns 0 or
 * false, and the Surface itself is released only when releaseSurface is true.
 */
package com.renvozo.meipaimv.mediaplayer.gl

import android.opengl.EGL14
import android.opengl.EGLSurface
import android.view.Surface

/** An EGL window surface over an Android Surface (released with it when releaseSurface). */
class WindowSurface(private val eglCore: EglCore, private var surface: Surface?, private val releaseSurface: Boolean) {
    private var eglSurface: EGLSurface? = eglCore.createWindowSurface(surface!!)

    fun isValid(): Boolean = eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE && surface?.isValid == true

    fun makeCurrent() {
        eglSurface?.let { eglCore.makeCurrent(it) }
    }

    fun getWidth(): Int = eglSurface?.let { eglCore.querySurface(it, EGL14.EGL_WIDTH) } ?: 0

    fun getHeight(): Int = eglSurface?.let { eglCore.querySurface(it, EGL14.EGL_HEIGHT) } ?: 0

    fun swapBuffers(): Boolean = eglSurface?.let { eglCore.swapBuffers(it) } ?: false

    fun release() {
        eglSurface?.let { eglCore.releaseSurface(it) }
        eglSurface = null
        if (releaseSurface) surface?.release()
        surface = null
    }
}
