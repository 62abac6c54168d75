package com.renvozo.meipaimv.mediaplayer.controller

import java.lang.ref.WeakReference

/** The controller playing last (to resume it), and whether it plays in the background. */
object ResumeController {
    private var current: WeakReference<MediaPlayerController>? = null

    @JvmStatic
    fun setCurrentController(controller: MediaPlayerController) {
        current = WeakReference(controller)
    }

    @JvmStatic
    fun current(): MediaPlayerController? = current?.get()

    @JvmStatic
    fun isBackgroundPlaying(): Boolean {
        val controller = current?.get() ?: return false
        return controller.isPlaying() && controller.getResume()?.canPlayInBackground(controller) == true
    }
}
