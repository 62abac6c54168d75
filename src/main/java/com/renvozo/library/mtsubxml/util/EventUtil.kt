package com.renvozo.library.mtsubxml.util

import com.renvozo.library.util.ui.ClickThrottle

/** Click throttle of the window module: a second click within 500 ms is a fast one. */
object EventUtil {
    private const val INTERVAL = 500L

    @JvmStatic
    fun isFastClick(): Boolean = ClickThrottle.isFastClick(INTERVAL)
}
