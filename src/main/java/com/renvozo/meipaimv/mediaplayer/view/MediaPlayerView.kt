/*
 * Declares what a controller needs from its render target: the Android view, surface-availability
 * callbacks, binding of an ExoPlayer or the native player, and video size and rotation for
 * scaling. Reset, data source and keep-screen-on have default bodies that implementers may leave
 * alone.
 */
package com.renvozo.meipaimv.mediaplayer.view

import android.view.View
import com.google.android.exoplayer2.SimpleExoPlayer
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerController
import com.renvozo.meipaimv.mediaplayer.listener.OnSurfaceValidCallback
import com.renvozo.meipaimv.mediaplayer.model.UrlDataSource
import com.renvozo.mtplayer.MTMediaPlayer

/** The view a controller renders into. */
interface MediaPlayerView {
    fun getView(): View?

    fun attachController(controller: MediaPlayerController)

    fun addSurfaceValidCallback(callback: OnSurfaceValidCallback)
    fun removeSurfaceValidCallback(callback: OnSurfaceValidCallback)

    fun isSurfaceAvailable(): Boolean

    /** ExoPlayer renders into this view. */
    fun attachPlayer(player: SimpleExoPlayer)

    /** The native player renders into this view. */
    fun bindMediaPlayer(player: MTMediaPlayer)
    /**
     * Lets the view drop its binding to a released native player; the argument may be null.
     */
    fun onPlayerReleased(player: MTMediaPlayer?)
    fun resetRenderView() {}

    fun setDataSource(dataSource: UrlDataSource?) {}

    fun setVideoSize(width: Int, height: Int)
    fun setVideoRotation(rotation: Int)

    fun setKeepScreenOn(keepScreenOn: Boolean) {
        // Does nothing when getView returns null.
        getView()?.keepScreenOn = keepScreenOn
    }
}
