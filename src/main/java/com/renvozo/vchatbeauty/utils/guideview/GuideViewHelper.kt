package com.renvozo.vchatbeauty.utils.guideview

import android.view.View
import android.view.ViewGroup

/**
 * The one guide view shown over a screen at a time.
 */
object GuideViewHelper {

    private var guideView: View? = null

    /** Takes the guide off its screen, if one shows. */
    fun dismissGuide() {
        val view = guideView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        guideView = null
    }
}
