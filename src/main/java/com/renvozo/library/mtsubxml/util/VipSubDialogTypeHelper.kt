package com.renvozo.library.mtsubxml.util

import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.R

/**
 * The small dialogs of the VIP windows: pay succeeded, pay to retry, uninstall notice, tips and
 * promotion authority. Each is an alert in the window's theme; its positive button calls the
 * listener.
 */
object VipSubDialogTypeHelper {

    /** The positive button; windows implement it under either name. */
    interface OnDialogClickListener {
        fun onClickView() = onPositiveClick()
        fun onPositiveClick() = onConfirmClick()
        fun onConfirmClick() {}
    }

    private fun alert(
        activity: FragmentActivity,
        themeId: Int,
        title: String?,
        message: String,
        positive: String,
        listener: OnDialogClickListener?,
        negative: String? = null
    ): AlertDialog? {
        if (activity.isFinishing || activity.isDestroyed) return null
        val builder = AlertDialog.Builder(ContextThemeWrapper(activity, themeId))
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positive) { _, _ -> listener?.onClickView() }
        title?.let { builder.setTitle(it) }
        negative?.let { builder.setNegativeButton(it, null) }
        return builder.show()
    }

    /** Pay succeeded: the user confirms; the state callback hears of it first. */
    fun showPaySucceedDialog(
        activity: FragmentActivity,
        themeId: Int,
        stateCallback: MTSubXml.OnVipSubStateCallback?,
        product: ProductListData.ListData,
        countDown: Int,
        backgroundImage: String,
        listener: OnDialogClickListener
    ) {
        alert(
            activity, themeId, product.title,
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_payment_success_message),
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_payment_success_confirm), listener
        )
    }

    /** Pay succeeded for a product of type 4: the same confirmation, in the guide's argument order. */
    fun showPaySucceedGuideDialog(
        activity: FragmentActivity,
        themeId: Int,
        countDown: Int,
        stateCallback: MTSubXml.OnVipSubStateCallback?,
        product: ProductListData.ListData,
        backgroundImage: String,
        listener: OnDialogClickListener
    ) = showPaySucceedDialog(activity, themeId, stateCallback, product, countDown, backgroundImage, listener)

    /** The payment did not complete: the user may pay again (listener) or cancel. */
    fun showPayRetryDialog(
        activity: FragmentActivity,
        themeId: Int,
        product: ProductListData.ListData,
        stateCallback: MTSubXml.OnVipSubStateCallback?,
        listener: OnDialogClickListener
    ) {
        alert(
            activity, themeId, product.title,
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_payment_retry_message),
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_payment_retry),
            listener,
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_payment_failed_cancel)
        )
    }

    /** The installed app must be removed before paying; the listener starts the uninstall. */
    fun showUninstallDialog(activity: FragmentActivity, themeId: Int, listener: OnDialogClickListener) {
        alert(
            activity, themeId, null,
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_uninstall_message),
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_payment_success_confirm),
            listener,
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_payment_failed_cancel)
        )
    }

    /** A tip the user only acknowledges. */
    fun showTipsDialog(themeId: Int, activity: FragmentActivity, message: String) {
        alert(
            activity, themeId, null, message,
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_payment_success_confirm), null
        )
    }

    /** The product carries a promotion authority: its texts are shown, the button goes on to pay. */
    fun showPromotionAuthorityDialog(
        themeId: Int,
        activity: FragmentActivity,
        mainTip: String,
        secondTip: String,
        buttonText: String,
        listener: OnDialogClickListener
    ) {
        alert(activity, themeId, mainTip, secondTip, buttonText, listener)
    }

    /** The product's period ran out: the user may pay for it again (the button goes on to pay). */
    fun showOverdueDialog(
        activity: FragmentActivity,
        themeId: Int,
        product: ProductListData.ListData,
        stateCallback: MTSubXml.OnVipSubStateCallback?,
        listener: OnDialogClickListener
    ) {
        alert(
            activity, themeId, product.title, activity.getString(R.string.mtsub_vip__dialog_vip_sub_overdue_message),
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_overdue_confirm), listener,
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_overdue_cancel)
        )
    }

    /** Pay succeeded, in the VIP windows' argument order. */
    fun showPaySuccessDialog(
        activity: FragmentActivity,
        themeId: Int,
        stateCallback: MTSubXml.OnVipSubStateCallback?,
        product: ProductListData.ListData,
        countDown: Int,
        backgroundImage: String,
        listener: OnDialogClickListener
    ) = showPaySucceedDialog(activity, themeId, stateCallback, product, countDown, backgroundImage, listener)

    /** A meidou recharge succeeded: the title given and the confirmation. */
    fun showMeidouPaySuccessDialog(
        activity: FragmentActivity,
        themeId: Int,
        countDown: Int,
        backgroundImage: String,
        meidouBackgroundImage: String,
        title: String,
        listener: OnDialogClickListener
    ) {
        alert(
            activity, themeId, title,
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_payment_success_message),
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_payment_success_confirm), listener
        )
    }

    /** The payment's outcome is not known yet: the user may check and pay again (the button). */
    fun showPayCheckDialog(
        activity: FragmentActivity,
        themeId: Int,
        product: ProductListData.ListData,
        stateCallback: MTSubXml.OnVipSubStateCallback?,
        listener: OnDialogClickListener
    ) {
        alert(
            activity, themeId, product.title, activity.getString(R.string.mtsub_vip__dialog_vip_sub_pay_check_message),
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_overdue_confirm), listener,
            activity.getString(R.string.mtsub_vip__dialog_vip_sub_overdue_cancel)
        )
    }

    fun showMessageDialog(themeId: Int, activity: FragmentActivity, message: String) =
        showTipsDialog(themeId, activity, message)
}
