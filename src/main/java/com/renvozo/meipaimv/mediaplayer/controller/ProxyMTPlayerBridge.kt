/*
 * Works like the exo bridge for an MTMediaPlayer: attach stores the player and registers it with
 * MTVideoCache, and detach unregisters only for that same player. Played time comes from the
 * player's statistics fetcher and is 0 when the fetcher or the player is absent.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.renvozo.lib.videocache3.main.MTVideoCache
import com.renvozo.lib.videocache3.main.ProxyPlayer
import com.renvozo.mtplayer.MTMediaPlayer
import kotlin.jvm.JvmStatic

object ProxyMTPlayerBridge: ProxyPlayer {

    private var mediaPlayer: MTMediaPlayer? = null

    @JvmStatic
    public fun attach(mediaPlayer: MTMediaPlayer) {
        this.mediaPlayer = mediaPlayer
        MTVideoCache.registerProxyPlayer(this)
    }

    @JvmStatic
    public fun detach(mediaPlayer: MTMediaPlayer) {
        if (mediaPlayer == this.mediaPlayer) {
            MTVideoCache.unregisterProxyPlayer(this)
        }
    }

    override fun getPlayedTime(): Long {
        return mediaPlayer?.playStatisticsFetcher?.getPlayedTime() ?: 0L
    }

    override fun getDuration(): Long {
        return mediaPlayer?.duration ?: 0L
    }

    override fun isActive(): Boolean {
        // A null state counts as 0, which lies outside 1..5, so no player means inactive.
        return mediaPlayer?.playState.let { (it ?: 0) in 1..5 }
    }
}
