package com.renvozo.chaos.http

/** Where playback log lines of the proxy go (set by the app). */
class PlayLogUtils {
    interface OnPlayLogCallback {
        fun onLog(msg: String)
    }

    companion object {
        @Volatile
        private var callback: OnPlayLogCallback? = null

        fun getCallback(): OnPlayLogCallback? = callback

        fun setCallback(callback: OnPlayLogCallback?) {
            this.callback = callback
        }
    }
}
