package com.renvozo.vchatbeauty.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread.
 */
object UIHelper {

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs now when called on the main thread, else posts to it. */
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /** Always posts, so the work runs on a later pass of the main loop. */
    fun postToMain(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    fun runOnUiThreadDelayed(delayMillis: Long, runnable: Runnable) {
        mainHandler.postDelayed(runnable, delayMillis)
    }
}
