package com.renvozo.meipaimv.mediaplayer.controller

/** A controller that hands everything to another one (the one that holds the player). */
interface DispatchProxyPlayerController : MediaPlayerController {
    fun getTargetController(): CommonPlayerController<*>?
}
