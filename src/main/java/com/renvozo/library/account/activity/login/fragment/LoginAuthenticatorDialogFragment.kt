/*
 * Shows a login authorization dialog that can show the user's nickname and avatar, and sends
 * analytics events when it appears and when a button is pressed. Refuse or agree reports a click,
 * runs the matching callback, then closes the dialog. The callbacks are held only in constructor
 * fields. An instance rebuilt through the no-arg constructor therefore has no agree callback and
 * closes itself in onCreateView. The login method also picks which string set fills the texts.
 */
package com.renvozo.library.account.activity.login.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvozo.library.account.R
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.AccountUserBean
import com.renvozo.library.account.util.AccountSdkAppUtils
import com.renvozo.library.account.util.AccountSdkImageLoadUtils

/**
 * sceneType, screenName, loginMethod and loginPlatform feed every analytics page built here, and
 * loginMethod also picks the texts.
 */
class LoginAuthenticatorDialogFragment(
        private val sceneType: SceneType,
        private val screenName: ScreenName,
        private val loginMethod: String,
        private val loginPlatform: String,
        private val userBean: AccountUserBean?,
        private val cancelCallback: (() -> Unit)?,
        private val agreeCallback: (() -> Unit)?
) : DialogFragment() {

    /** The one the framework recreates the dialog with; having no agree callback, it closes itself. */
    constructor() : this(SceneType.FULL_SCREEN, ScreenName.PRIVACY_GAIN_POWER_POP, "", "", null, null, null)

    /**
     * Reports a click whose element name is "cancel" before the callback runs. The dialog is then
     * dismissed allowing state loss, so it does not throw if state was already saved.
     */
    private fun onCancelClick(view: View) {
        AccountAnalytics.reportAccountClick(
                AccountAccessPage(sceneType, screenName)
                        .setLoginMethod(loginMethod)
                        .setLoginPlatform(loginPlatform)
                        .setCurrentAlert(ScreenName.PRIVACY_GAIN_POWER_POP)
                        .setElementName("cancel"))
        cancelCallback?.invoke()
        dismissAllowingStateLoss()
    }

    /**
     * Works like onCancelClick, with the element name "agree" and the agree callback.
     */
    private fun onAgreeClick(view: View) {
        AccountAnalytics.reportAccountClick(
                AccountAccessPage(sceneType, screenName)
                        .setLoginMethod(loginMethod)
                        .setLoginPlatform(loginPlatform)
                        .setCurrentAlert(ScreenName.PRIVACY_GAIN_POWER_POP)
                        .setElementName("agree"))
        agreeCallback?.invoke()
        dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A null agree callback dismisses the dialog at once, but the layout is still inflated and
        // returned.
        if (agreeCallback == null) {
            dismissAllowingStateLoss()
        }
        return inflater.inflate(R.layout.account_dialog_login_authenticator, container, false)
    }

    override fun onStart() {
        super.onStart()
        // With these settings, back presses and taps outside cannot close the dialog, so only the
        // two buttons end it.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        // Clears the default window background so that only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AccountAnalytics.reportAccountView(
                AccountAccessPage(sceneType, screenName)
                        .setLoginMethod(loginMethod)
                        .setLoginPlatform(loginPlatform)
                        .setCurrentAlert(ScreenName.PRIVACY_GAIN_POWER_POP))

        val pm = view.context.packageManager

        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvSubtitle: TextView = view.findViewById(R.id.tv_subtitle)
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val tvAgree: TextView = view.findViewById(R.id.tv_agree)
        val tvRefuse: TextView = view.findViewById(R.id.tv_refuse)
        val ivAvatar: ImageView = view.findViewById(R.id.iv_avatar)
        val tvNickName: TextView = view.findViewById(R.id.tv_nick_name)
        // With a null userBean, the nickname and avatar keep whatever the layout sets.
        userBean?.let {
            tvNickName.text = AccountSdkAppUtils.toDisplayText(it.screenName)
            AccountSdkImageLoadUtils.loadAvatar(ivAvatar, it.avatar)
        }

        // The host app's label fills the format argument of either title string.
        val applicationName = pm.getApplicationLabel(view.context.applicationInfo)
        tvRefuse.setOnClickListener { onCancelClick(it) }
        tvAgree.setOnClickListener { onAgreeClick(it) }

        // Only an exact "quick" switches all five texts to the _zh strings. Any other method sets
        // only the title, and the other views keep their layout text.
        if ("quick" == loginMethod) {
            tvTitle.text = getString(R.string.account_authorized_title_zh, applicationName)
            tvSubtitle.setText(R.string.account_get_your_account_information_zh)
            tvContent.setText(R.string.account_authorized_hint_zh)
            tvAgree.setText(R.string.account_agree_zh)
            tvRefuse.setText(R.string.account_reject_zh)
        } else {
            tvTitle.text = getString(R.string.account_authorized_title, applicationName)
        }
    }

}
