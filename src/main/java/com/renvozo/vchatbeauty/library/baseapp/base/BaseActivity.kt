package com.renvozo.vchatbeauty.library.baseapp.base

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens. Its companion keeps the app-wide click throttle.
 */
open class BaseActivity : AppCompatActivity() {

    companion object {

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
        fun startNoClickDuration(duration: Long) {
            noClickFrom = SystemClock.elapsedRealtime()
            noClickUntil = noClickFrom + duration
        }

        fun isActivityInvalid(activity: Activity?): Boolean =
            activity == null || activity.isFinishing || activity.isDestroyed
    }
}
