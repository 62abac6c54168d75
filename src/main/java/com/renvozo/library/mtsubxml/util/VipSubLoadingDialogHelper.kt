/*
 * Holds the one loading dialog in a shared field. show returns early while a dialog is showing or
 * while the activity is finishing or destroyed.
 */
package com.renvozo.library.mtsubxml.util

import android.app.Dialog
import android.view.ContextThemeWrapper
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog

/** The windows' one loading dialog: shown over an activity in the window's theme, dismissed once. */
object VipSubLoadingDialogHelper {
    private var dialog: Dialog? = null

    fun show(activity: FragmentActivity, themeId: Int) {
        if (dialog?.isShowing == true || activity.isFinishing || activity.isDestroyed) return
        val loading = SecureDialog(activity, R.style.mtsub_ModularVip__Dialog)
        loading.setCancelable(false)
        // The progress bar takes its look from themeId, and the frame takes it from the module
        // style.
        loading.setContentView(ProgressBar(ContextThemeWrapper(activity, themeId)))
        loading.show()
        dialog = loading
    }

    fun dismiss() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        // Cleared even when the dialog is not showing, so a dialog closed elsewhere is not held.
        dialog = null
    }
}
