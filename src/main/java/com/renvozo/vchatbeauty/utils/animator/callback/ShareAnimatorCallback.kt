package com.renvozo.vchatbeauty.utils.animator.callback

import com.renvozo.vchatbeauty.data.bean.PreViewInfoBean

/**
 * The screen that runs the shared transition between a list of thumbnails and the pages that
 * preview them.
 */
interface ShareAnimatorCallback {
    /** Whether a transition is running (taps on the pages are ignored meanwhile). */
    fun isAnimating(): Boolean

    /** Opens the preview pages at position, from the thumbnail that info describes. */
    fun startPreview(position: Int, info: PreViewInfoBean, path: String): Boolean

    /** Plays the transition into the pages of fragment; its end is reported to the fragment. */
    fun playEnterAnimation(fragment: ShareAnimatorFragmentViewPagerCallback<*>, position: Int)

    /** Leaves the preview pages for the thumbnails (the page at position is the one shown). */
    fun exitPreview(position: Int)

    companion object {
        /** The transition's length in ms. */
        const val DURATION = 250

        fun from(owner: Any?): ShareAnimatorCallback? = owner as? ShareAnimatorCallback
    }
}
