/*
 * Keeps at most one toast dialog alive. Each show call first dismisses and forgets the previous
 * one, then builds and shows a new VipSubToastDialog and keeps it for the next cancel.
 */
package com.renvozo.library.mtsubxml.util

import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.ui.VipSubToastDialog

/** The windows' toast: one message at a time, in the window's theme. */
object VipSubToastHelper {
    private var toast: VipSubToastDialog? = null

    fun showToast(themeId: Int, resId: Int, activity: FragmentActivity) {
        showMessageToast(themeId, activity.getString(resId), activity)
    }

    fun showMessageToast(themeId: Int, message: String, activity: FragmentActivity) {
        cancel()
        toast = VipSubToastDialog(themeId, message).also { it.show(activity) }
    }

    fun cancel() {
        toast?.dismiss()
        toast = null
    }
}
