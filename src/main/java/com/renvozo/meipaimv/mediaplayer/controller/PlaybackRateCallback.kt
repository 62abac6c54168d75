/*
 * Run on a SimpleExoPlayer, it stores the current playback speed in the shared float reference.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.jvm.internal.Ref

private class PlaybackRateCallback(val rate: Ref.FloatRef) : (SimpleExoPlayer) -> Unit {
    override fun invoke(player: SimpleExoPlayer) {
        rate.element = player.playbackParameters.speed
    }

}
