package com.renvozo.meipaimv.mediaplayer.controller

/**
 * What happens to a player when its screen goes away: suspended (kept, resumed later) instead of
 * stopped, possibly playing on in the background.
 */
open class MediaPlayerResume(
    private val suspendEnabled: Boolean = false,
    private val backgroundPlayEnabled: Boolean = false
) {
    @Volatile
    private var suspended = false

    fun suspend() {
        suspended = true
    }

    fun isSuspend(): Boolean = suspended

    open fun canSuspend(controller: MediaPlayerController): Boolean = suspendEnabled

    open fun canPlayInBackground(controller: MediaPlayerController): Boolean = backgroundPlayEnabled

    fun clear() {
        suspended = false
    }
}
