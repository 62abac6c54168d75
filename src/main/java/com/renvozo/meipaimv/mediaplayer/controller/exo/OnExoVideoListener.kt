package com.renvozo.meipaimv.mediaplayer.controller.exo

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Receives MTExoPlayer events, each with the non-null player that raised it. onPrepared fires at
 * most once per prepare, onMediaItemTransition only for repeat transitions, and some state changes
 * are skipped during auto-play preparation.
 */
interface OnExoVideoListener {
    /**
     * 准备播放
     * @param player
     */
    fun onPrepared(player: SimpleExoPlayer)

    /**
     * 状态发生改变
     * [Player.STATE_IDLE],
     * [Player.STATE_BUFFERING],
     * [Player.STATE_READY],
     * [Player.STATE_ENDED]
     * @param player
     */
    fun onPlayerStateChanged(player: SimpleExoPlayer, playWhenReady: Boolean, playbackState: Int)

    /**
     * 准备播放发生异常时回调
     * @param player
     * @param error
     */
    fun onPlayerError(player: SimpleExoPlayer, error: ExoPlaybackException)
    /**
     * 播放器出现加载第一帧数据
     * @param player
     */
    fun onRenderedFirstFrame(player: SimpleExoPlayer)
    /**
     * Media Item 出现跳转
     * @param player
     */
    fun onMediaItemTransition(player: SimpleExoPlayer)

    /**
     * video size 发生大小变化
     * @param player
     * @param width
     * @param height
     * @param unappliedRotationDegrees
     * @param pixelWidthHeightRatio
     */
    fun onVideoSizeChanged(
        player: SimpleExoPlayer,
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    )
    /**
     * 跳转完成
     * @param player
     */
    fun onSeekProcessed(player: SimpleExoPlayer)}
