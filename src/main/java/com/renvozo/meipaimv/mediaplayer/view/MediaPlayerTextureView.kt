/*
 * Adapts a VideoTextureView to MediaPlayerView. It listens to the view's SurfaceTexture, wraps it
 * in a Surface and hands that Surface to whichever ExoPlayer or native player is attached. A
 * player can attach before or after the texture exists: attaching uses the current Surface if
 * there is one, and onSurfaceTextureAvailable gives a new Surface to both players. Registered
 * callbacks hear each texture event after the players are updated. Destruction releases the
 * Surface.
 */
package com.renvozo.meipaimv.mediaplayer.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import com.google.android.exoplayer2.SimpleExoPlayer
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerController
import com.renvozo.meipaimv.mediaplayer.listener.OnSurfaceValidCallback
import com.renvozo.mtplayer.MTMediaPlayer
import java.util.concurrent.CopyOnWriteArrayList

/** [MediaPlayerView] over a [VideoTextureView]: the players draw into a Surface of its SurfaceTexture. */
class MediaPlayerTextureView(context: Context, private val textureView: VideoTextureView) : MediaPlayerView,
    TextureView.SurfaceTextureListener {

    private val appContext = context.applicationContext ?: context
    /**
     * Copy-on-write, so a callback can add or remove itself while an event is being dispatched.
     * addIfAbsent keeps each callback only once.
     */
    private val callbacks = CopyOnWriteArrayList<OnSurfaceValidCallback>()
    private var controller: MediaPlayerController? = null
    private var surface: Surface? = null
    private var exoPlayer: SimpleExoPlayer? = null
    private var mediaPlayer: MTMediaPlayer? = null

    init {
        textureView.surfaceTextureListener = this
        // Covers a texture that already exists when the listener is set.
        textureView.surfaceTexture?.let { surface = Surface(it) }
    }

    fun getContext(): Context = appContext

    fun getController(): MediaPlayerController? = controller

    override fun getView(): View = textureView

    override fun attachController(controller: MediaPlayerController) {
        this.controller = controller
    }

    override fun addSurfaceValidCallback(callback: OnSurfaceValidCallback) {
        callbacks.addIfAbsent(callback)
    }

    override fun removeSurfaceValidCallback(callback: OnSurfaceValidCallback) {
        callbacks.remove(callback)
    }

    override fun isSurfaceAvailable(): Boolean = surface != null

    override fun attachPlayer(player: SimpleExoPlayer) {
        exoPlayer = player
        surface?.let { player.setVideoSurface(it) }
    }

    override fun bindMediaPlayer(player: MTMediaPlayer) {
        mediaPlayer = player
        surface?.let { player.setSurface(it) }
    }

    override fun onPlayerReleased(player: MTMediaPlayer?) {
        // Null clears the binding unconditionally; a different player leaves the current binding
        // alone.
        if (player == null || player === mediaPlayer) mediaPlayer = null
    }

    override fun setVideoSize(width: Int, height: Int) = textureView.setVideoSize(width, height)

    override fun setVideoRotation(rotation: Int) = textureView.setVideoRotation(rotation)

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        exoPlayer?.setVideoSurface(surface)
        mediaPlayer?.setSurface(surface)
        callbacks.forEach { it.onSurfaceTextureAvailable() }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        callbacks.forEach { it.onSurfaceTextureSizeChanged(texture, width, height) }
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        var release = true
        // Every callback is called because the call comes before the &&. The texture is reported
        // releasable only if all callbacks return true.
        callbacks.forEach { release = it.onSurfaceTextureDestroyed(texture) && release }
        surface?.release()
        // Cleared so that isSurfaceAvailable reports false and later attaches skip setting a
        // surface until a new texture arrives.
        surface = null
        return release
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
    }
}
