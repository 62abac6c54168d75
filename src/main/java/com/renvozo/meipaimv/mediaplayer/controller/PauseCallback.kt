/*
 * A stateless function object that pauses a SimpleExoPlayer by clearing its play-when-ready flag.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SimpleExoPlayer

private object PauseCallback : (SimpleExoPlayer) -> Unit {
    override fun invoke(player: SimpleExoPlayer) {
        player.setPlayWhenReady(false)
    }
}
