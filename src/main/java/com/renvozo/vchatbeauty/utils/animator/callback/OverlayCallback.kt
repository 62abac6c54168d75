package com.renvozo.vchatbeauty.utils.animator.callback

import android.view.View

/**
 * A screen that dims a part of itself (a panel) while something shows above it.
 */
interface OverlayCallback {
    fun showOverlay(view: View?)

    fun hideOverlay(view: View?)

    companion object {
        fun from(owner: Any?): OverlayCallback? = owner as? OverlayCallback
    }
}
