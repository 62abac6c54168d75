package com.renvozo.vchatbeauty.utils

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity

/**
 * Shows a view laid over a container for a while: inflated from a layout, tagged so that a second
 * one with the same tag replaces the first, and removed after its duration.
 */
object ExtraViewHelper {

    /** The view shown, or null without a live activity or a container. */
    @JvmStatic
    fun showExtraView(activity: Activity?, parent: ViewGroup?, layoutRes: Int, tag: String, durationMs: Long): View? {
        if (BaseActivity.isActivityInvalid(activity) || parent == null) {
            return null
        }
        parent.findViewWithTag<View>(tag)?.let { parent.removeView(it) }
        val view = LayoutInflater.from(activity).inflate(layoutRes, parent, false)
        view.tag = tag
        parent.addView(view)
        view.postDelayed({ parent.removeView(view) }, durationMs)
        return view
    }
}
