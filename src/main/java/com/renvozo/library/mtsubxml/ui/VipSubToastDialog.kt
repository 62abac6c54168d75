/*
 * Builds a new dialog on each show call and keeps it so it can be dismissed early; a main-thread
 * timer also closes it on its own.
 */
package com.renvozo.library.mtsubxml.ui

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog

/** A short message over the window, in the window's theme, gone after two seconds. */
class VipSubToastDialog(private val themeId: Int, private val message: String) {
    private var dialog: SecureDialog? = null

    fun show(activity: FragmentActivity) {
        val dialog = SecureDialog(activity, R.style.mtsub_ModularVip__Dialog)
        this.dialog = dialog
        // The wrapper applies themeId to the text view, so it takes the window's theme.
        val text = TextView(android.view.ContextThemeWrapper(activity, themeId)).apply {
            id = R.id.mtsub_vip__tv_toast_message
            text = message
            gravity = Gravity.CENTER
            setPadding(48, 24, 48, 24)
        }
        dialog.setContentView(text)
        dialog.show()
        // The timer holds this dialog, not the field, so it closes it even after dismiss() cleared
        // the field.
        Handler(Looper.getMainLooper()).postDelayed({ dialog.dismiss() }, 2000L)
    }

    fun dismiss() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }
}
