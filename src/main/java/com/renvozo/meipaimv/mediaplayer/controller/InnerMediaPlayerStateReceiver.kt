/*
 * Keeps a player's state as one int of bit flags, with the bit values listed in
 * MediaPlayerStateReceiver. Writers go through the synchronized set, add and remove methods, so
 * two concurrent flag changes can't lose one another; readers read the volatile field without
 * locking and so always see one whole value.
 */
package com.renvozo.meipaimv.mediaplayer.controller

/** [MediaPlayerStateReceiver] over one int. */
class InnerMediaPlayerStateReceiver : MediaPlayerStateReceiver {
    @Volatile
    private var state = 0

    override fun getState(): Int = state

    @Synchronized
    override fun setState(state: Int) {
        this.state = state
    }

    @Synchronized
    override fun addState(state: Int) {
        // OR sets the given bits and keeps the rest: with state 4 (playing), addState(32) gives
        // 36, playing and buffering.
        this.state = this.state or state
    }

    @Synchronized
    override fun removeState(state: Int) {
        // AND with the complement clears only the given bits: removeState(32) on 36 gives back 4.
        this.state = this.state and state.inv()
    }

    override fun getPlayState(): Int = state and 1024

    override fun getRequestState(): Int = state and (1024 or 512)

    override fun isPreparing(): Boolean = state and 1 != 0
    override fun isPrepared(): Boolean = state and 2 != 0
    override fun isPlaying(): Boolean = state and 4 != 0
    override fun isPaused(): Boolean = state and 8 != 0
    override fun isCompleted(): Boolean = state and 16 != 0
    override fun isBuffering(): Boolean = state and 32 != 0
    override fun isPausedBuffering(): Boolean = isPaused() && isBuffering()
    override fun isDestroying(): Boolean = state and 64 != 0
    /**
     * Busy means destroying, in error or waiting for a surface (64, 128, 2048).
     */
    override fun isBusy(): Boolean = state and (64 or 128 or 2048) != 0
    override fun isStopped(): Boolean = state == 0
    /**
     * A state holding only 4096 (first frame rendered, nothing else) still counts as idle.
     */
    override fun isIdle(): Boolean = state == 0 || state == 4096
    override fun isFirstStart(): Boolean = state and 256 != 0
    override fun hasRenderedFirstFrame(): Boolean = state and 4096 != 0

    override fun getStateName(): String {
        if (state == 0) return "STOPPED(0)"
        val names = ArrayList<String>()
        // Names follow NAMES order, lowest bit first: state 36 reads "PLAYING|BUFFERING(36)".
        for ((bit, name) in NAMES) if (state and bit != 0) names.add(name)
        return names.joinToString("|") + "($state)"
    }

    override fun toString(): String = getStateName()

    private companion object {
        val NAMES = listOf(1 to "PREPARING", 2 to "PREPARED", 4 to "PLAYING", 8 to "PAUSED", 16 to "COMPLETED",
            32 to "BUFFERING", 64 to "DESTROYING", 128 to "ERROR", 256 to "FIRST_START", 512 to "REQ_PAUSE",
            1024 to "REQ_START", 2048 to "WAIT_SURFACE", 4096 to "RENDERED")
    }
}
