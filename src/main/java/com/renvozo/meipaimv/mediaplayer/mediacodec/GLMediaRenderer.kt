/*
 * Draws an external OES texture onto outputSurface through an EGL window surface. onGlInit wraps
 * outputSurface in a WindowSurface, and isReady reports once that surface is valid. drawFrame
 * renders and swaps one frame, and onGlRelease frees the GL objects, after which isReady stays
 * false until onGlInit runs again.
 */
package com.renvozo.meipaimv.mediaplayer.mediacodec

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.view.Surface

import com.renvozo.meipaimv.mediaplayer.gl.ConstantValues
import com.renvozo.meipaimv.mediaplayer.gl.EglCore
import com.renvozo.meipaimv.mediaplayer.gl.TextureProgram
import com.renvozo.meipaimv.mediaplayer.gl.WindowSurface
import com.renvozo.meipaimv.mediaplayer.util.VideoPlayerLog

class GLMediaRenderer(private val outputSurface: Surface) : GLMediaSurfaceEngine.Renderer {
    private var windowSurface: WindowSurface? = null
    private var ready = false
    private var textureProgram: TextureProgram? = null

    override fun isReady(): Boolean {
        if (windowSurface == null) {
            return false
        }
        // Once the window surface has been found valid, the result is cached until onGlRelease
        // resets it.
        if (!ready) {
            ready = windowSurface != null && windowSurface!!.isValid()
        }
        return ready
    }

    override fun drawFrame(textureID: IntArray, transformMatrix: FloatArray) {
        if (textureProgram == null) {
            // Made on the first draw rather than in onGlInit, and cleared in onGlRelease, so the
            // first draw after a new init builds a fresh one.
            textureProgram = TextureProgram(0)
        }
        val viewWidth = windowSurface?.getWidth()
        val viewHeight = windowSurface?.getHeight()
        // The viewport follows the window surface size on every frame; with no window surface, the
        // viewport is left as it was.
        if (viewWidth != null && viewHeight != null) {
            GLES20.glViewport(0, 0, viewWidth, viewHeight)
        }
        textureProgram!!.draw(
            ConstantValues.VERTEX_COORDS,
            ConstantValues.TEXTURE_COORDS,
            textureID,
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            0,
            ConstantValues.MVP_MATRIX,
            transformMatrix
        )
        // Presents the drawn frame on outputSurface.
        windowSurface?.swapBuffers()
    }

    /**
     * 释放所有
     */
    override fun onGlRelease(eglCore: EglCore) {
        VideoPlayerLog.debug(TAG, "onGLRelease " + Thread.currentThread())
        textureProgram?.release()
        windowSurface?.release()
        ready = false
        windowSurface = null
        textureProgram = null
    }

    /**
     * @param eglCore cannot be null
     */
    override fun onGlInit(eglCore: EglCore) {
        VideoPlayerLog.debug(TAG, "onGLInit " + Thread.currentThread())
        try {
            windowSurface = WindowSurface(eglCore, outputSurface, false)
        } catch (e: Throwable) {
            // 创建失败时保留原有的 windowSurface
            VideoPlayerLog.error(TAG, "onGLInit create window surface failed $e " + Thread.currentThread())
        }
        VideoPlayerLog.debug(TAG, "onGLInit success $windowSurface " + Thread.currentThread())
    }

    private companion object {
        const val TAG = "GLMediaRenderer"
    }
}
