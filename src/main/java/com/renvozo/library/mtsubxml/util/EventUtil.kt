package com.renvozo.library.mtsubxml.util

import android.os.SystemClock

/** Click throttle of the window module: a second click within 500 ms is a fast one. */
object EventUtil {
    private const val INTERVAL = 500L
    private var lastClick = 0L

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A clock behind the last click (a new process clock) does not count as fast.
        val fast = lastClick != 0L && now >= lastClick && now - lastClick < INTERVAL
        lastClick = now
        return fast
    }
}
