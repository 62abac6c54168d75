package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog

/**
 * The auto-renew explanation of the window (its question mark): how a subscription renews and how
 * to turn it off, with one button that closes it.
 */
class CommonAlertDialog private constructor(context: Context, themeResId: Int) : SecureDialog(context, themeResId) {

    class Builder(private val activity: FragmentActivity?) {
        private var productType = 0

        /** The explanation for this product type (its protocol position). */
        fun setMessage(productType: Int) = apply { this.productType = productType }

        fun create(themeId: Int = R.style.mtsub_default_theme): CommonAlertDialog {
            val context = activity ?: throw IllegalStateException("no activity")
            val dialog = CommonAlertDialog(context, R.style.mtsub_ModularVip__Dialog)
            val view = LayoutInflater.from(ContextThemeWrapper(context, themeId))
                .inflate(R.layout.mtsub_vip__redeem_ok_dialog_alert, null)
            view.findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.mtsub_vip__auto_renew_title)
            view.findViewById<TextView>(R.id.tv_dialog_message).setText(R.string.mtsub_vip__auto_renew_explain)
            view.findViewById<TextView>(R.id.btn_negative).visibility = View.GONE
            view.findViewById<TextView>(R.id.btn_positive).apply {
                setText(R.string.mtsub_vip__dialog_vip_sub_payment_success_confirm)
                setOnClickListener { dialog.dismiss() }
            }
            dialog.setContentView(view)
            return dialog
        }

        fun show(): CommonAlertDialog? = activity?.let { create().also { d -> d.show() } }
    }
}
