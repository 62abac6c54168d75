package com.renvozo.meipaimv.mediaplayer.controller

import com.renvozo.meipaimv.mediaplayer.listener.ListenerManager

/** The controller's side of its listener manager: the notifier that reaches the listeners. */
interface InnerListenerManager : ListenerManager {
    fun getNotifier(): Notifier
}
