/*
 * Holds one playback engine, an MTExoPlayer wrapper or an MTMediaPlayer, together with its
 * controller and audio focus manager, and answers position, duration, playing and prepared queries
 * from whichever is set. Position and duration read the exo player first and then let the native
 * player write last, so a set native player's figure is returned. destroyMediaPlayer detaches each
 * player from its video-cache bridge before releasing it, clears the field and then gives up audio
 * focus. The companion's comparePlayerInstance checks a controller against saved context and
 * player hash codes to tell whether it still shows the same player.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import android.app.Activity
import com.renvozo.meipaimv.mediaplayer.controller.exo.ExoPlayerFactory
import com.renvozo.meipaimv.mediaplayer.controller.exo.MTExoPlayer
import com.renvozo.meipaimv.mediaplayer.util.VideoPlayerLog
import com.renvozo.mtplayer.MTMediaPlayer

class MediaPlayerSelector {

    /**
     * Set by the first constructor or setExoPlayer and cleared in destroyMediaPlayer; when
     * non-null it takes priority in getPlayerHashCode, isPlaying, isPrepared and toString.
     */
    private var exoPlayer: MTExoPlayer? = null

    var defaultPlayer: MTMediaPlayer? = null

    private var controller: MediaPlayerController? = null

    /**
     * Leaves defaultPlayer null. A bare null argument is ambiguous between the two constructors,
     * so callers must pass a typed value.
     */
    constructor(exoPlayer: MTExoPlayer?, mpc: MediaPlayerController) {
        this.exoPlayer = exoPlayer
        controller = mpc
    }

    constructor(defaultPlayer: MTMediaPlayer?, mpc: MediaPlayerController) {
        this.defaultPlayer = defaultPlayer
        controller = mpc
    }

    fun getExoPlayer(): MTExoPlayer? {
        return exoPlayer
    }

    /**
     * Does not clear defaultPlayer, so both players can be set at once.
     */
    fun setExoPlayer(exoPlayer: MTExoPlayer?) {
        this.exoPlayer = exoPlayer
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug(
                "ExoPlayerController_d", "setExoPlayer -> exoPlayer= ${this.exoPlayer}"
            )
        }
    }

    /**
     * Does not clear exoPlayer, so both players can be set at once.
     */
    fun setMediaPlayer(mediaPlayer: MTMediaPlayer?) {
        defaultPlayer = mediaPlayer
    }

    /** The player behind this selector (ExoPlayer wrapper or native player). */
    fun getMediaPlayer(): Any? = exoPlayer ?: defaultPlayer

    /** Whether the selector's player has its media ready (prepared, possibly ended). */
    fun isPrepared(selector: MediaPlayerSelector): Boolean {
        // Reads the passed selector, not this one. With an exo player, a null state gives false,
        // and a player that is still preparing counts as not prepared even in READY, BUFFERING or
        // ENDED; IDLE gives false.
        selector.exoPlayer?.let { exo ->
            val state = exo.getPlayerPlaybackState() ?: return false
            return !exo.isPreparing() && (state == com.google.android.exoplayer2.Player.STATE_READY ||
                    state == com.google.android.exoplayer2.Player.STATE_BUFFERING ||
                    state == com.google.android.exoplayer2.Player.STATE_ENDED)
        }
        // Reached only when the selector has no exo player; with no native player either, the
        // result is false.
        return selector.defaultPlayer?.isPrepared ?: false
    }

    /** Each progress tick keeps the snapshot the cache's proxy player reads. */
    fun onProgressTick() {
        exoPlayer?.saveSnapshot()
    }

    fun setController(con: MediaPlayerController) {
        controller = con
    }

    /**
     * Each player is detached from its cache bridge before it is released, so the cache stops
     * querying it first. The bridge unregisters only when this is the player it last attached.
     */
    fun destroyMediaPlayer(stateReceiver: MediaPlayerStateReceiver) {
        exoPlayer?.let {
            ProxyExoPlayerBridge.detach(it)
        }
        exoPlayer?.withPlayer {
            ExoPlayerFactory.release(it)
            exoPlayer = null
        }
        // The native player is detached, stopped and then destroyed through the state receiver, in
        // that order.
        defaultPlayer?.let {
            ProxyMTPlayerBridge.detach(it)
            it.stop()
            DefaultMediaPlayerController.destroyMediaPlayer(it, stateReceiver)
            defaultPlayer = null
        }
        // Runs whichever player was set, or none; a null manager skips it.
        audioFocusManager?.abandonAudioFocus()
    }

    /**
     * Starts at 0, so a selector with no player reports 0. When both players are set, the native
     * position read second overwrites the exo one.
     */
    fun getCurrentPosition(): Long {
        var cacheCurrentPosition: Long = 0L
        exoPlayer?.withPlayer {
            cacheCurrentPosition = it.currentPosition
        }
        defaultPlayer?.let {
            cacheCurrentPosition = it.currentPosition
        }
        return cacheCurrentPosition
    }

    /**
     * Follows the same rules as getCurrentPosition: 0 with no player, and the native duration wins
     * when both players are set.
     */
    fun getDuration(): Long {
        var cacheDuration: Long = 0L
        exoPlayer?.withPlayer {
            cacheDuration = it.duration
        }
        defaultPlayer?.let {
            cacheDuration = it.duration
        }
        return cacheDuration
    }

    fun getPlayerHashCode(): Int {
        // The exo player wins when both are set, and the result is 0 when neither is.
        // comparePlayerInstance matches this value against playerHashCode.
        return (exoPlayer ?: defaultPlayer)?.hashCode() ?: 0
    }

    /**
     * Gives 0 when no controller is set.
     */
    fun getControllerState(): Int {
        return controller?.getState() ?: 0
    }


    /**
     * Reads the passed selector. Unlike getCurrentPosition, the native player is not consulted at
     * all once an exo player is present.
     */
    fun isPlaying(selector: MediaPlayerSelector): Boolean {
        var result = false
        if (selector.exoPlayer != null) {
            selector.exoPlayer?.withPlayer {
                result = it.isPlaying
            }
        } else {
            result = selector.defaultPlayer?.isPlaying ?: false
        }
        return result
    }

    /**
     * Used only by destroyMediaPlayer to abandon audio focus.
     */
    private var audioFocusManager: AudioFocusManager? = null

    fun setAudioFocusManager(audioFocusManager: AudioFocusManager?) {
        this.audioFocusManager = audioFocusManager
    }

    /**
     * 一些后续操作
     */
    fun release() {
        // Only stores the exo snapshot; neither player is released here, since destroyMediaPlayer
        // does that.
        exoPlayer?.saveSnapshot()
    }

    override fun toString(): String {
        return when {
            exoPlayer != null -> "exoPlayer: $exoPlayer"
            defaultPlayer != null -> "defaultPlayer: $defaultPlayer"
            else -> "null"
        }
    }

    companion object {
        /**
         * True only while the controller still shows the same player. With a view, the context
         * hash must equal contextHashCode and the player hash must equal playerHashCode. Without a view,
         * only the player hash is compared. Unsupported controller types yield false.
         */
        fun comparePlayerInstance(controller: MediaPlayerController, contextHashCode: Int, playerHashCode: Int): Boolean {
            // A dispatch proxy is unwrapped to its target controller, and the two concrete types
            // are cast directly; any other type ends in false.
            val playerCommon = when {
                controller is DispatchProxyPlayerController -> controller.getTargetController()
                controller is DefaultMediaPlayerController || controller is ExoPlayerController -> controller as CommonPlayerController<*>
                else -> null
            }
            return if (playerCommon != null) {
                var result = false
                // The context check applies only when the controller has both a player view and an
                // Android view inside it.
                if (playerCommon.getMediaPlayerView() != null && playerCommon.getMediaPlayerView()?.getView() != null) {
                    val currentContext = playerCommon.getMediaPlayerView()?.getView()?.context
                    // Example: with saved hashes 42 and 7, a view context hashing to 42 but a
                    // selector now hashing to 9 yields false; the player must be the same one too.
                    val samePlayer = playerCommon.getMediaPlayerSelector()?.getPlayerHashCode() == playerHashCode
                    // 不能只对当前的Context进行hashCode的比较，还应该对视频Player是否相等
                    if ((currentContext?.hashCode() ?: -1) == contextHashCode && samePlayer) {
                        result = true
                    }
                    if (VideoPlayerLog.isEnabled()) {
                        VideoPlayerLog.info("ExoPlayerController_d", "comparePlayerInstance begin ! currentContext is $currentContext")
                    }
                    // Even a full match is rejected when the context is an Activity that is
                    // finishing. This return skips the final result log.
                    if (null != currentContext && result && currentContext is Activity) {
                        if (currentContext.isFinishing) {
                            return false
                        }
                    }
                    if (!result) {
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.info("ExoPlayerController_d", "comparePlayerInstance false !(1)context.hashCode()=${currentContext?.hashCode()},sContext=$contextHashCode")
                            if (playerCommon.getMediaPlayerSelector()?.defaultPlayer != null || playerCommon.getMediaPlayerSelector()?.exoPlayer != null) {
                                VideoPlayerLog.info("ExoPlayerController_d", "comparePlayerInstance false !(2)getMediaPlayerHashCode=${playerCommon.getMediaPlayerSelector()?.getPlayerHashCode()},sPlayerHashCode=$playerHashCode")
                            }
                        }
                    } else {
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.info("ExoPlayerController_d", "comparePlayerInstance true !")
                        }
                    }
                } else {
                    // 没有View时只比较播放器的hashCode
                    result = playerCommon.getMediaPlayerSelector()?.getPlayerHashCode() == playerHashCode
                    if (VideoPlayerLog.isEnabled()) {
                        VideoPlayerLog.info("ExoPlayerController_d", "comparePlayerInstance begin !")
                    }
                    if (!result) {
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.info("ExoPlayerController_d", "comparePlayerInstance false !(1)context.hashCode()=${controller.hashCode()},sContext=$contextHashCode")
                            if (playerCommon.getMediaPlayerSelector()?.defaultPlayer != null || playerCommon.getMediaPlayerSelector()?.exoPlayer != null) {
                                VideoPlayerLog.info("ExoPlayerController_d", "comparePlayerInstance false !(2)getMediaPlayerHashCode=${playerCommon.getMediaPlayerSelector()?.getPlayerHashCode()},sPlayerHashCode=$playerHashCode")
                            }
                        }
                    } else {
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.info("ExoPlayerController_d", "comparePlayerInstance true !")
                        }
                    }
                }
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug("ExoPlayerController_d", "comparePlayerInstance -> compareResult= $result")
                }
                result
            } else {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.warn(
                        "ExoPlayerController_d",
                        "comparePlayerInstance failed! MediaPlayerController is null "
                    )
                }
                // Reached when the controller is not one of the three supported types.
                false
            }
        }
    }
}
