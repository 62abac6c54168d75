package com.renvozo.library.util.ui

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * The click throttle of the app and its modules: each caller names its own interval.
 */
object ClickThrottle {

    private var lastClickTime = Long.MIN_VALUE / 2

    private var noClickFrom = Long.MIN_VALUE / 2

    private var noClickUntil = Long.MIN_VALUE / 2

    /** Set while the main thread still handles the accepted tap (until its next message). */
    private var handlingAcceptedTap = false

    /**
     * true when this click comes within interval ms after the last accepted one, or while clicks
     * are blocked; otherwise the click is accepted and its time kept. A clock behind those times
     * (a new process's clock) is not inside them. A check made while the accepted tap is still
     * handled on the main thread (its click handler calling onBackPressed) is that same tap and
     * passes.
     */
    @Synchronized
    fun isFastClick(interval: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        val onMain = Looper.myLooper() == Looper.getMainLooper()
        if (onMain && handlingAcceptedTap && now - lastClickTime in 0 until interval) {
            return false
        }
        if (now in noClickFrom until noClickUntil || now - lastClickTime in 0 until interval) {
            return true
        }
        lastClickTime = now
        if (onMain) {
            handlingAcceptedTap = true
            Handler(Looper.getMainLooper()).post { handlingAcceptedTap = false }
        }
        return false
    }

    /** Every click within the next duration ms counts as fast. */
    @Synchronized
    fun startNoClickDuration(duration: Long) {
        noClickFrom = SystemClock.elapsedRealtime()
        noClickUntil = noClickFrom + duration
    }
}
