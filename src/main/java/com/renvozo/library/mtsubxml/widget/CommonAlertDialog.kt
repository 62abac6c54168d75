package com.renvozo.library.mtsubxml.widget

import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.R

/**
 * The auto-renew explanation of the window (its question mark): how a subscription renews and how
 * to turn it off, with one button that closes it (a [CommonAlertDialog2]).
 */
class CommonAlertDialog private constructor() {

    class Builder(private val activity: FragmentActivity?) {

        /** The product type (its protocol position) asking for it: each type has the same explanation. */
        fun setMessage(productType: Int) = this

        fun create(themeId: Int = R.style.mtsub_default_theme): CommonAlertDialog2 {
            val context = activity ?: throw IllegalStateException("no activity")
            return CommonAlertDialog2.Builder(context).setThemeId(themeId)
                .setTitle(R.string.mtsub_vip__auto_renew_title)
                .setMessage(context.getString(R.string.mtsub_vip__auto_renew_explain))
                .setPositiveButton(R.string.mtsub_vip__dialog_vip_sub_payment_success_confirm, null)
                .create()
        }

        fun show(): CommonAlertDialog2? = activity?.let { create().also { d -> d.show() } }
    }
}
