package com.renvozo.meipaimv.mediaplayer.model

import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector
import java.util.Collections
import java.util.WeakHashMap

/** The selectors (players) alive in the process; a stopped controller takes its own out. */
object GlobalMTPlayerRefManager {
    private val selectors = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<MediaPlayerSelector, Boolean>()))

    @JvmStatic
    fun add(selector: MediaPlayerSelector?) {
        selector?.let { selectors.add(it) }
    }

    @JvmStatic
    fun release(selector: MediaPlayerSelector?) {
        selector ?: return
        selectors.remove(selector)
        selector.release()
    }

    @JvmStatic
    fun count(): Int = selectors.size
}
