/*
 * A single process-wide ProxyPlayer lets the video cache query the one attached MTExoPlayer:
 * attach stores the player and registers with MTVideoCache, while detach unregisters only when
 * given that same player. Played time and duration come from the player's saved snapshot rather
 * than a live read, so they are only as fresh as the last saveSnapshot call.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.Player
import com.renvozo.lib.videocache3.main.MTVideoCache
import com.renvozo.lib.videocache3.main.ProxyPlayer
import com.renvozo.meipaimv.mediaplayer.controller.exo.MTExoPlayer
import kotlin.jvm.JvmStatic

object ProxyExoPlayerBridge: ProxyPlayer {

    private var exoPlayer: MTExoPlayer? = null

    @JvmStatic
    public fun attach(mediaPlayer: MTExoPlayer) {
        exoPlayer = mediaPlayer
        MTVideoCache.registerProxyPlayer(this)
    }

    @JvmStatic
    public fun detach(mediaPlayer: MTExoPlayer) {
        if (mediaPlayer == exoPlayer) {
            MTVideoCache.unregisterProxyPlayer(this)
        }
    }

    override fun getPlayedTime(): Long {
        return exoPlayer?.getSnapshotPosition() ?: 0L
    }

    override fun getDuration(): Long {
        return exoPlayer?.getSnapshotDuration() ?: 0L
    }

    override fun isActive(): Boolean {
        // With no attached player, let receives null, so the result is false.
        return exoPlayer?.getPlaybackState().let { it == Player.STATE_BUFFERING || it == Player.STATE_READY }
    }

    /** Stops the player's ExoPlayer and takes it from the cache. */
    @JvmStatic
    fun stop(mediaPlayer: MTExoPlayer) {
        mediaPlayer.getPlayer()?.stop()
        detach(mediaPlayer)
    }
}
