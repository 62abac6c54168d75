/*
 * Builds ExoPlayer players whose media sources load over HTTP with the given connect and read
 * timeouts; callers make the source factory first, pass it to createPlayer, and hand the player to
 * release when done.
 */
package com.renvozo.meipaimv.mediaplayer.controller.exo

import android.content.Context
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/** Builds the ExoPlayer instances and their media source factories (HTTP timeouts as set). */
object ExoPlayerFactory {
    @JvmStatic
    fun createMediaSourceFactory(context: Context, connectTimeoutMs: Long, readTimeoutMs: Long): MediaSourceFactory {
        // Timeouts are narrowed to Int for the HTTP factory; redirects between http and https are
        // followed.
        val http = DefaultHttpDataSource.Factory()
            .setConnectTimeoutMs(connectTimeoutMs.toInt())
            .setReadTimeoutMs(readTimeoutMs.toInt())
            .setAllowCrossProtocolRedirects(true)
        // DefaultDataSourceFactory wraps the HTTP factory so non-HTTP URIs, such as local files,
        // open too.
        return DefaultMediaSourceFactory(DefaultDataSourceFactory(context, http))
    }

    @JvmStatic
    fun createPlayer(context: Context, mediaSourceFactory: MediaSourceFactory): SimpleExoPlayer =
        SimpleExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).build()

    @JvmStatic
    fun release(player: SimpleExoPlayer) {
        player.release()
    }
}
