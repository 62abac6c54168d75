package com.renvozo.meipaimv.mediaplayer.controller.exo

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoListener
import com.renvozo.meipaimv.mediaplayer.util.VideoPlayerLog

private const val TAG = "ExoPlayerController_d"

/**
 * Forwards ExoPlayer callbacks to an OnExoVideoListener, passing along the current player. Nothing
 * is forwarded while no player is set or no listener is bound, but every callback is still logged.
 */
class MTExoPlayer(private var videoListener: OnExoVideoListener?) : Player.EventListener,
    VideoListener {
    private var startPrepareTime = 0L
    private var videoWidth = 0
    private var videoHeight = 0
    private var snapshotPosition = 0L
    private var snapshotDuration = 0L
    private var player: SimpleExoPlayer? = null

    /**
     * Skip some mistakes state test.
     */
    private var preparing = false

    /**
     * While preparing with autoPlay on, onPlayerStateChanged drops any event whose playWhenReady
     * is false instead of forwarding it.
     */
    private var autoPlay = true

    /**
     * 从开始准备到就绪所用的时间(ms)，未就绪时为 -1。
     */
    private var connectTime = -1

    /**
     * player state. default is idle.
     */
    private var playbackState = Player.STATE_IDLE

    private fun notifyPrepared() {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(
                TAG,
                "onPrepared() startPrepareTime=$startPrepareTime , simpleExoPlayer=$player "
            )
        }
        // A start time of zero means startPrepare has not run since construction or release, so no
        // connect time is recorded and onPrepared is not sent. Example: a start at 1000 ms and
        // ready at 1350 ms give connectTime 350.
        if (startPrepareTime > 0) {
            val prepareTime: Long = System.currentTimeMillis() - startPrepareTime
            connectTime = prepareTime.toInt()
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.info(TAG, "connect time is $connectTime ")
            }
            player?.let {
                videoListener?.onPrepared(it)
            }
        }
    }

    /**
     * Called when a position discontinuity occurred without a change to the
     * timeline. A position discontinuity occurs when the current window or
     * period index changes (see [.onTimelineChanged]), when playback
     * jumps within the period currently being played (as a result of a seek being
     * performed, or when the source introduces a discontinuity internally), or
     * when playback stops playing a previously queued period in order to start
     * playing a new period.
     *
     * @param reason One of [.DISCONTINUITY_REASON_PERIOD_TRANSITION]
     * [.DISCONTINUITY_REASON_SEEK],
     * [.DISCONTINUITY_REASON_SEEK_ADJUSTMENT],
     * [.DISCONTINUITY_REASON_AD_INSERTION],
     * [.DISCONTINUITY_REASON_INTERNAL].
     */
    override fun onPositionDiscontinuity(reason: Int) {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(TAG, "onPositionDiscontinuity,reason=$reason")
        }
    }


    fun setPlayer(simpleExoPlayer: SimpleExoPlayer?) {
        this.player = simpleExoPlayer
    }

    /**
     * Called when an error occurs. The playback state will transition to
     * [.STATE_IDLE] immediately after this method is called. The player instance can still be
     * used, and [.release] must still be called on the player should it no longer be
     * required.
     *
     * @param error The error.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        player?.let {
            videoListener?.onPlayerError(it, error)
        }
    }

    fun removeListeners() {
        player?.let {
            it.removeListener(this)
            it.removeVideoListener(this)
        }
    }

    /**
     * Called all pending seek requests have been processed by the player. A newly exposed
     * [Timeline] can be assumed to be fully applied when calling
     * [Player.getCurrentWindowIndex] and [Player.getCurrentPosition].
     */
    override fun onSeekProcessed() {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(TAG, "onSeekProcessed")
        }
        player?.let {
            videoListener?.onSeekProcessed(it)
        }
    }

    /**
     * Callbacks are still logged after this but reach no one until bindVideoListener is called.
     */
    fun unbindVideoListener() {
        videoListener = null
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.warn(TAG, "unbindVideoListener")
        }
    }

    /**
     * Without a player this does nothing and the previous snapshot values stay.
     */
    fun saveSnapshot() {
        player?.let {
            snapshotPosition = it.currentPosition
            snapshotDuration = it.duration
        }
    }

    /**
     * Called when the value returned from either [.getPlayWhenReady] or
     * [.getPlaybackState] changes.
     *
     * @param playWhenReady Whether playback will proceed when ready.
     * @param playbackState One of the `STATE` constants.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Stored before any filtering, so getPlaybackState reflects every reported state,
        // including ones that are dropped below.
        this.playbackState = playbackState
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug(
                TAG, "onPlayerStateChanged()," +
                        "playWhenReady=$playWhenReady,playbackState=$playbackState " +
                        ",isPreparing=$preparing" +
                        ",autoPlayPrepared=$autoPlay"
            )
        }
        // Reaching ready clears preparing before notifyPrepared, so onPrepared is sent at most
        // once per startPrepare and later events are no longer filtered.
        if (preparing && playbackState == Player.STATE_READY) {
            preparing = false
            notifyPrepared()
        }
        // A paused-looking event that arrives during an auto-play preparation is dropped and never
        // reaches the listener.
        if (preparing && !playWhenReady && autoPlay) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(
                    TAG,
                    "Skip to many onPlayerStateChanged "
                )
            }
            return
        }
        player?.let {
            videoListener?.onPlayerStateChanged(
                it,
                playWhenReady,
                playbackState
            )
        }
    }

    /**
     * will trigger at every currentMediaItemIn called.
     * 从其他地方跳到另外一个地方都会触发。
     *
     * @param mediaItem
     * @param reason
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(TAG, "onMediaItemTransition,reason=$reason")
        }
        // Only repeat transitions reach the listener; other reasons are just logged.
        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT) {
            player?.let {
                videoListener?.onMediaItemTransition(it)
            }
        }
    }

    /**
     * 提供lambda语法糖，播放器存在时执行
     */
    fun withPlayer(function: (SimpleExoPlayer) -> Unit) {
        player?.let {
            function.invoke(it)
        }
    }

    fun isAutoPlay(): Boolean {
        return autoPlay
    }

    /**
     * Called each time there's a change in the size of the video being rendered.
     *
     * @param width The video width in pixels.
     * @param height The video height in pixels.
     * @param unappliedRotationDegrees For videos that require a rotation, this is the clockwise
     * rotation in degrees that the application should apply for the video for it to be rendered
     * in the correct orientation. This value will always be zero on API levels 21 and above,
     * since the renderer will apply all necessary rotations internally. On earlier API levels
     * this is not possible. Applications that use [android.view.TextureView] can apply the
     * rotation by calling [TextureView.setTransform]. Applications that do not
     * expect to encounter rotated videos can safely ignore this parameter.
     * @param pixelWidthHeightRatio The ratio of width to height for each pixel. The default value
     * is 1.0f, and the [android.view.SurfaceView] API provides no way to change this value.
     * Note that [android.view.TextureView] can apply a pixel ratio when displaying video,
     * so this pixel ratio can be ignored without having any effect on video rendered via a
     * [android.view.TextureView].
     */
    override fun onVideoSizeChanged(
        width: Int, height: Int, unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(TAG, "onVideoSizeChanged")
        }
        // Stored even when no listener is bound; release resets both to 0.
        videoWidth = width
        videoHeight = height
        player?.let {
            videoListener?.onVideoSizeChanged(
                it, width, height, unappliedRotationDegrees, pixelWidthHeightRatio
            )
        }
    }

    /**
     * Called when a frame is rendered for the first time since setting the surface, and when a
     * frame is rendered for the first time after the video texture has been switched.
     */
    override fun onRenderedFirstFrame() {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(TAG, "onRenderedFirstFrame")
        }
        player?.let {
            videoListener?.onRenderedFirstFrame(it)
        }
    }

    fun getConnectTime(): Int {
        return connectTime
    }

    /**
     * Returns 0 when no player is set.
     */
    fun getCurrentPosition(): Long {
        player?.let {
            return it.getCurrentPosition()
        }
        return 0
    }

    fun getSnapshotPosition(): Long {
        return snapshotPosition
    }

    fun getPlaybackState(): Int {
        return playbackState
    }

    /**
     * Returns null when no player is set, unlike getPlaybackState, which returns the last state
     * seen by the callback.
     */
    fun getPlayerPlaybackState(): Int? {
        player?.let {
            return it.getPlaybackState()
        }
        return null
    }

    fun getPlayer(): SimpleExoPlayer? {
        return player
    }

    fun getSnapshotDuration(): Long {
        return snapshotDuration
    }

    fun isPreparing(): Boolean {
        return preparing
    }

    fun bindVideoListener(newVideoListener: OnExoVideoListener) {
        videoListener = newVideoListener
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.warn(TAG, "onBindVideoListener $newVideoListener")
        }
    }

    fun startPrepare() {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(TAG, "start prepare")
        }
        preparing = true
        startPrepareTime = System.currentTimeMillis()
        // An idle player needs prepare, and an ended one restarts by seeking to its current
        // position; any other state only has playWhenReady updated.
        player?.setPlayWhenReady(autoPlay)
        //reload to play
        if (player?.getPlaybackState() == Player.STATE_IDLE) {
            player?.prepare()
        } else if (player?.getPlaybackState() == Player.STATE_ENDED) {
            player?.let {
                it.seekTo(player?.getCurrentPosition() ?: 0)
            }
        }
    }

    /**
     * 先移除再重新注册自身的监听
     */
    fun detachListeners() {
        player?.let {
            it.removeListener(this)
            it.removeVideoListener(this)
        }
    }

    fun release() {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(TAG, "release")
        }

        // The player and listener fields are cleared before ExoPlayerFactory.release, so callbacks
        // that arrive afterwards are not forwarded.
        player?.let {
            // 解除监听
            it.removeVideoListener(this)
            it.removeListener(this)
            player = null
            videoListener = null

            ExoPlayerFactory.release(it)
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.log("player instance exoPlayer release $it")
            }
        }

        // 初始化状态
        playbackState = Player.STATE_IDLE
        // Reset so a later startPrepare starts fresh; connectTime, the snapshot values and
        // autoPlay are kept.
        preparing = false
        startPrepareTime = 0
        videoWidth = 0
        videoHeight = 0
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun isPlayWhenReady(): Boolean = player?.playWhenReady ?: false

    fun registerListeners() {
        player?.let {
            it.addListener(this)
            it.addVideoListener(this)
        }
    }

    fun setMute(isMute: Boolean) {
        player?.volume = if (isMute) 0f else 1f
    }
}
