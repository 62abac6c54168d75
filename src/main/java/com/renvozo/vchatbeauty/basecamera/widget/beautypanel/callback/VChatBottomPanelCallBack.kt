package com.renvozo.vchatbeauty.basecamera.widget.beautypanel.callback

import androidx.fragment.app.Fragment
import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor

/**
 * What the beauty panel asks of the camera screen that hosts it: to show or hide it, to open the
 * subscription, and the effect processor a chosen suit is applied through.
 */
interface VChatBottomPanelCallBack {

    fun showBottomPanleViewSilently(enable: Boolean)

    fun openSubscribe()

    fun getMTEEProcessor(): MTEEProcessor?

    /** Whether the panel is opened out; a host without an expandable panel has none. */
    fun isPanelExpanded(): Boolean = false

    fun collapsePanel(animate: Boolean) {
    }

    companion object {
        /** The callback a fragment offers, when it is one. */
        @JvmStatic
        fun from(fragment: Fragment?): VChatBottomPanelCallBack? = fragment as? VChatBottomPanelCallBack
    }
}
