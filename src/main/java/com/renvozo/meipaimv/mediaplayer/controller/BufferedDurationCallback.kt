/*
 * Run on a SimpleExoPlayer, it copies the player's total buffered duration into the shared long
 * reference.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.jvm.internal.Ref

private class BufferedDurationCallback(val pos: Ref.LongRef) : (SimpleExoPlayer) -> Unit {

    override fun invoke(player: SimpleExoPlayer) {
        pos.element = player.totalBufferedDuration
    }
}
