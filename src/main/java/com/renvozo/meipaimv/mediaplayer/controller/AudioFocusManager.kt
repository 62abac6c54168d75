/*
 * Requests and abandons audio focus for the music stream through AudioManager's deprecated calls.
 * hasFocus mirrors whether focus is held: the request result, abandon and every focus change from
 * the system all update it.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import android.content.Context
import android.media.AudioManager

/** Takes and gives back the audio focus for playback. */
class AudioFocusManager(context: Context) : AudioManager.OnAudioFocusChangeListener {
    /**
     * This is null when the service is unavailable; requests then report no focus.
     */
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

    @Volatile
    var hasFocus = false
        private set

    @Suppress("DEPRECATION")
    fun requestAudioFocus(): Boolean {
        val result = audioManager?.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        // A null manager yields a null result, which leaves hasFocus false.
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        return hasFocus
    }

    @Suppress("DEPRECATION")
    fun abandonAudioFocus() {
        audioManager?.abandonAudioFocus(this)
        hasFocus = false
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Any change other than AUDIOFOCUS_GAIN, including a transient loss, marks the focus as
        // lost.
        hasFocus = focusChange == AudioManager.AUDIOFOCUS_GAIN
    }
}
