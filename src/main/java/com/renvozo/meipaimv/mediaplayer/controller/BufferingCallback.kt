/*
 * Run on a SimpleExoPlayer, it stores in the shared boolean reference whether the playback state
 * is buffering, so callers read the answer after invoking it.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.jvm.internal.Ref

private class BufferingCallback(val isBuffering: Ref.BooleanRef) : (SimpleExoPlayer) -> Unit {

    override fun invoke(player: SimpleExoPlayer) {
        isBuffering.element = player.playbackState == Player.STATE_BUFFERING
    }

}
