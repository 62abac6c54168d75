/*
 * Runs all its GL work on one private HandlerThread: the constructor posts EGL setup with a 1x1
 * pbuffer, an OES texture and a SurfaceTexture over it, then hands that SurfaceTexture to the
 * listener so a decoder can render into it. The SurfaceTexture calls back on the same thread for
 * each frame, which is latched and passed with its transform to the renderer if one is set and
 * ready. setRenderer and release are posted too, so they run after setup in call order.
 */
package com.renvozo.meipaimv.mediaplayer.mediacodec

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import com.renvozo.meipaimv.mediaplayer.gl.EglCore
import com.renvozo.meipaimv.mediaplayer.util.VideoPlayerLog

/**
 * The GL thread of a hard-decoding player: the decoder draws into a SurfaceTexture made here (an
 * OES texture), and each new frame is drawn by the renderer onto the view's surface.
 */
class GLMediaSurfaceEngine(private val listener: MediaSurfaceListener) : SurfaceTexture.OnFrameAvailableListener {

    interface MediaSurfaceListener {
        fun onMediaSurfaceCreated(surfaceTexture: SurfaceTexture)
        fun onMediaSurfaceDestroyed(surfaceTexture: SurfaceTexture)
    }

    interface Renderer {
        fun isReady(): Boolean
        fun drawFrame(textureID: IntArray, transformMatrix: FloatArray)
        fun onGlInit(eglCore: EglCore)
        fun onGlRelease(eglCore: EglCore)
    }

    private val thread = HandlerThread("GLMediaSurfaceEngine").apply { start() }
    private val handler = Handler(thread.looper)
    private var eglCore: EglCore? = null
    private var surfaceTexture: SurfaceTexture? = null
    private val textureId = IntArray(1)
    private val transform = FloatArray(16)
    private var renderer: Renderer? = null

    init {
        // If setup throws, it is only logged: no SurfaceTexture is handed out and no frames
        // arrive.
        handler.post {
            try {
                val core = EglCore()
                eglCore = core
                // A 1x1 pbuffer makes the context current before any window exists.
                core.makeCurrent(core.createOffscreenSurface(1, 1))
                GLES20.glGenTextures(1, textureId, 0)
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0])
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
                val texture = SurfaceTexture(textureId[0])
                // Passing handler delivers onFrameAvailable on this thread, where the context is
                // current.
                texture.setOnFrameAvailableListener(this, handler)
                surfaceTexture = texture
                listener.onMediaSurfaceCreated(texture)
            } catch (e: Throwable) {
                VideoPlayerLog.error("GLMediaSurfaceEngine", "GL init failed: $e")
            }
        }
    }

    fun setRenderer(newRenderer: Renderer?) {
        handler.post {
            val core = eglCore
            // The old renderer frees its GL objects before the new one builds its own on the same
            // context; if setup failed, neither call is made.
            if (core != null) renderer?.onGlRelease(core)
            renderer = newRenderer
            if (core != null) newRenderer?.onGlInit(core)
        }
    }

    override fun onFrameAvailable(texture: SurfaceTexture) {
        try {
            // updateTexImage comes first: it latches the newest frame into the texture, and the
            // transform read next belongs to that frame.
            texture.updateTexImage()
            texture.getTransformMatrix(transform)
            renderer?.takeIf { it.isReady() }?.drawFrame(textureId, transform)
        } catch (e: Throwable) {
            VideoPlayerLog.error("GLMediaSurfaceEngine", "draw failed: $e")
        }
    }

    fun release() {
        handler.post {
            val core = eglCore
            if (core != null) renderer?.onGlRelease(core)
            renderer = null
            surfaceTexture?.let {
                listener.onMediaSurfaceDestroyed(it)
                it.release()
            }
            surfaceTexture = null
            core?.release()
            eglCore = null
            // quitSafely lets messages already queued run before the thread stops.
            thread.quitSafely()
        }
    }
}
