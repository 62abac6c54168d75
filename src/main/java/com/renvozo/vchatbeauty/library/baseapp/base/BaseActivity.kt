package com.renvozo.vchatbeauty.library.baseapp.base

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.renvozo.library.util.ui.ClickThrottle

/**
 * Base of the app's screens. Its companion hands clicks to the app-wide click throttle.
 */
open class BaseActivity : AppCompatActivity() {

    companion object {

        fun isFastClick(interval: Long): Boolean = ClickThrottle.isFastClick(interval)

        fun startNoClickDuration(duration: Long) = ClickThrottle.startNoClickDuration(duration)

        fun isActivityInvalid(activity: Activity?): Boolean =
            activity == null || activity.isFinishing || activity.isDestroyed
    }
}
