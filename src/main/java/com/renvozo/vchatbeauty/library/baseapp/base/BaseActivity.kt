package com.renvozo.vchatbeauty.library.baseapp.base

import android.app.Activity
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

        /**
         * true when this click comes within interval ms after the last accepted one, or while clicks
         * are blocked; otherwise the click is accepted and its time kept. A clock behind those times
         * (a new process's clock) is not inside them.
         */
        fun isFastClick(interval: Long): Boolean {
            val now = SystemClock.elapsedRealtime()
            if (now in noClickFrom until noClickUntil || now - lastClickTime in 0 until interval) {
                return true
            }
            lastClickTime = now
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
