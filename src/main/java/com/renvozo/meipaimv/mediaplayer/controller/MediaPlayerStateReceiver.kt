package com.renvozo.meipaimv.mediaplayer.controller

/**
 * A controller's state as bit flags: 1 preparing, 2 prepared, 4 playing, 8 paused, 16 completed,
 * 32 buffering, 64 destroying, 128 error, 256 first start pending, 512 pause requested,
 * 1024 start requested, 2048 waiting for a surface, 4096 first frame rendered. 0 is stopped.
 */
interface MediaPlayerStateReceiver {
    fun getState(): Int
    fun setState(state: Int)
    fun addState(state: Int)
    fun removeState(state: Int)

    /** The start request (1024). */
    fun getPlayState(): Int

    /** The start and pause requests (1024, 512). */
    fun getRequestState(): Int

    fun isPreparing(): Boolean
    fun isPrepared(): Boolean
    fun isPlaying(): Boolean
    fun isPaused(): Boolean
    fun isCompleted(): Boolean
    fun isBuffering(): Boolean
    fun isPausedBuffering(): Boolean
    fun isDestroying(): Boolean
    fun isBusy(): Boolean
    fun isStopped(): Boolean
    fun isIdle(): Boolean
    fun isFirstStart(): Boolean
    fun hasRenderedFirstFrame(): Boolean
    fun getStateName(): String
}
