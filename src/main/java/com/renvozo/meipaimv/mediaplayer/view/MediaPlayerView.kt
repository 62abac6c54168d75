package com.renvozo.meipaimv.mediaplayer.view

import android.view.View
import com.google.android.exoplayer2.SimpleExoPlayer
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerController
import com.renvozo.meipaimv.mediaplayer.listener.OnSurfaceValidCallback
import com.renvozo.meipaimv.mediaplayer.model.UrlDataSource
import com.renvozo.mtplayer.MTMediaPlayer

/**
 * The view a controller renders into. The two controllers name its members in two ways; each name
 * of the second set calls its twin.
 */
interface MediaPlayerView {
    fun getView(): View?
    fun getSurfaceView(): View? = getView()

    fun attachController(controller: MediaPlayerController)
    fun bindController(controller: MediaPlayerController) = attachController(controller)

    fun setSurfaceValidCallback(callback: OnSurfaceValidCallback)
    fun addSurfaceValidCallback(callback: OnSurfaceValidCallback) = setSurfaceValidCallback(callback)
    fun removeSurfaceValidCallback(callback: OnSurfaceValidCallback)

    fun isSurfaceAvailable(): Boolean

    /** ExoPlayer renders into this view. */
    fun attachPlayer(player: SimpleExoPlayer)

    /** The native player renders into this view. */
    fun bindMediaPlayer(player: MTMediaPlayer)
    fun onPlayerReleased(player: MTMediaPlayer?)
    fun resetRenderView() {}

    fun setDataSource(dataSource: UrlDataSource?) {}
    fun onPrepare(dataSource: UrlDataSource?) = setDataSource(dataSource)

    fun setVideoSize(width: Int, height: Int)
    fun updateVideoSize(width: Int, height: Int) = setVideoSize(width, height)
    fun setVideoRotation(rotation: Int)

    fun updatePlayState(playing: Boolean) = setKeepScreenOn(playing)
    fun setKeepScreenOn(keepScreenOn: Boolean) {
        getView()?.keepScreenOn = keepScreenOn
    }
}
