/*
 * Plays media through MTMediaPlayer but sends decoded frames through a GLMediaSurfaceEngine rather
 * than straight to the display. The player decodes into textureSurface, which is made from the
 * engine's SurfaceTexture in onMediaSurfaceCreated. The display surface given to setSurface or
 * setDisplay is wrapped in a GLMediaRenderer and handed to the engine. The engine is created in
 * prepareAsync, and release sets released under the object lock so later callbacks attach no
 * surface.
 */
package com.renvozo.meipaimv.mediaplayer.mediacodec

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder

import com.renvozo.meipaimv.mediaplayer.util.VideoPlayerLog
import com.renvozo.mtplayer.MTMediaPlayer

class GLMediaPlayer : MTMediaPlayer(), GLMediaSurfaceEngine.MediaSurfaceListener {

    private var surfaceEngine: GLMediaSurfaceEngine? = null

    private var surface: Surface? = null
    private var textureSurface: Surface? = null

    private var surfaceAttached = false
    private var released = false

    init {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug(TAG, "player instance glMediaPlayer create $this")
        }
    }

    /**
     * A null surface clears the engine's renderer but leaves the player attached to
     * textureSurface. Before prepareAsync, surfaceEngine is null, so only the field is stored.
     */
    private fun applySurface(surface: Surface?) {
        VideoPlayerLog.debug(TAG, "setSurface $surface")
        this.surface = surface
        if (surface != null) {
            setSurfaceToPlayer()
        }
        surface?.also {
            surfaceEngine?.setRenderer(GLMediaRenderer(it))
        } ?: surfaceEngine?.setRenderer(null)
    }

    /**
     * 需要看surface ,textureSurface 是否准备好了
     */
    private fun setSurfaceToPlayer() {
        // Gives the player textureSurface, not the display surface. Once it is attached, later
        // display surface changes only swap the engine's renderer.
        if (!surfaceAttached) {
            val texture = textureSurface
            if (texture != null && surface != null) {
                setSurfaceInternal(texture)
                return
            }
        }
        VideoPlayerLog.debug(
            TAG,
            "setSurfaceToPlayer but $surfaceAttached ${textureSurface == null} ${surface == null}"
        )
    }

    /**
     * The flags are checked before the lock and again inside it, so a release on another thread
     * cannot slip in between. Null detaches, and non-null attaches only once.
     */
    private fun setSurfaceInternal(surface: Surface?) {
        if (surface == null) {
            if (!released) {
                synchronized(this) {
                    if (!released) super.setSurface(surface)
                    surfaceAttached = false
                }
            }
        } else {
            if (!surfaceAttached && !released) {
                synchronized(this) {
                    if (!surfaceAttached && !released) super.setSurface(surface)
                    surfaceAttached = true
                }
            }
        }
    }

    override fun onMediaSurfaceDestroyed(surfaceTexture: SurfaceTexture) {
        VideoPlayerLog.debug(TAG, "onMediaSurfaceDestroyed $released")
        // Detaches from the player first, so the player is not left holding the surface that is
        // released next.
        setSurfaceInternal(null)
        textureSurface?.release()
        textureSurface = null
    }

    override fun onMediaSurfaceCreated(surfaceTexture: SurfaceTexture) {
        VideoPlayerLog.debug(TAG, "onMediaSurfaceCreated $released")
        synchronized(this) {
            if (!released) {
                textureSurface = Surface(surfaceTexture)
                setSurfaceToPlayer()
            }
        }
    }

    override fun prepareAsync() {
        super.prepareAsync()
        // For example, a setSurface call before prepareAsync only stored the surface; now that the
        // engine exists, applySurface is run again to give it a renderer.
        if (surfaceEngine == null) {
            VideoPlayerLog.debug(TAG, "GLMediaSurfaceEngine init")
            surfaceEngine = GLMediaSurfaceEngine(this)
            surface?.let {
                applySurface(it)
            }
        }
    }

    override fun release() {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug(TAG, "player instance glMediaPlayer release $this")
        }
        // released is set under the same lock that onMediaSurfaceCreated checks, so no texture
        // surface is created or attached after this block.
        synchronized(this) {
            setSurfaceInternal(null)
            super.release()
            released = true
        }
        this.surfaceEngine?.release()
        this.surfaceEngine = null
    }

    override fun setDisplay(holder: SurfaceHolder?) {
        applySurface(holder?.surface)
    }

    override fun setSurface(surface: Surface?) {
        applySurface(surface)
    }

    private companion object {
        const val TAG = "GLMediaPlayer"
    }
}
