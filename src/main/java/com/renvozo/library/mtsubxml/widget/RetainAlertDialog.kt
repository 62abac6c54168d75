package com.renvozo.library.mtsubxml.widget

import android.content.DialogInterface
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.R

/**
 * Asks a user who cancelled the payment to stay: the window's retain pictures (the first shown),
 * and a button that goes back to paying.
 */
class RetainAlertDialog(
    private val activity: FragmentActivity,
    private val themeId: Int,
    private val pictures: List<Int>,
    private val onContinue: DialogInterface.OnClickListener
) {
    fun show() {
        if (activity.isFinishing || activity.isDestroyed) return
        val builder = AlertDialog.Builder(ContextThemeWrapper(activity, themeId))
            .setMessage(R.string.mtsub_vip__dialog_vip_sub_retain_message)
            .setPositiveButton(R.string.mtsub_vip__dialog_vip_sub_retain_continue, onContinue)
            .setNegativeButton(R.string.mtsub_vip__dialog_vip_sub_overdue_cancel, null)
        pictures.firstOrNull()?.let { picture ->
            builder.setView(android.widget.ImageView(activity).apply { setImageResource(picture) })
        }
        builder.show()
    }
}
