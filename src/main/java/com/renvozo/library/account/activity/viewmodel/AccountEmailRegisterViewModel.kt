/*
 * Runs the email sign-up and email/password login screens. Each of the four request methods
 * launches a coroutine in viewModelScope, shows a loading dialog, calls AccountEmailRegisterModel
 * and branches on result.isSuccess(). On failure it calls showMetaError, or handleEmailResult,
 * whose captcha callback resends the same request with the entered text. On success it calls
 * handleLoginSuccess, opens the email verification or web view activity, or resets the resend
 * state. The screen observes errorMessage and countdownSeconds, and onLoginSuccess picks the
 * statistics event to send.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.AccountSdkWebViewActivity
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.model.AccountEmailRegisterModel
import com.renvozo.library.account.activity.verify.AccountSdkVerifyEmailActivity
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.util.AccountSdkCaptchaUtil
import com.renvozo.library.account.util.login.AccountSdkLoginThirdUtil
import com.renvozo.library.account.webauth.AccountSdkAccessTokenManager
import com.renvozo.library.account.widget.AccountSdkDialogContentGravity
import com.renvozo.library.account.widget.AccountSdkLoginBaseDialog
import kotlinx.coroutines.launch

class AccountEmailRegisterViewModel(application: Application) : BaseLoginRegisterViewModel(application) {
    /**
     * Holds meta.msg after a failed request and is cleared to an empty string after a successful
     * resend.
     */
    val errorMessage = MutableLiveData<String>()
    /**
     * Starts at 60, is set to 0 on error code 21328 and goes back to 60 after a successful resend;
     * nothing in this class counts it down.
     */
    val countdownSeconds = MutableLiveData<Long>(60L)

    private val model = AccountEmailRegisterModel(application)

    override val analyticsScreenName: ScreenName = ScreenName.EMAIL_REGISTER

    /**
     * The registerToken comes from the access token response that asked for email verification; on
     * success the user is logged in with platform "email".
     */
    fun createAccount(activity: BaseAccountSdkActivity, registerToken: String, verifyCode: String) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = model.createAccount(registerToken, verifyCode)
            if (result.isSuccess()) {
                handleLoginSuccess(activity, "email", "", result.response!!)
            } else {
                // Error code 21328 resets the resend countdown
                if (21328 == result.meta.code) {
                    // A value of 0 lets the screen offer a resend straight away.
                    countdownSeconds.value = 0L
                }
                errorMessage.value = result.meta.msg
                // The same failure shows both inline, through errorMessage, and as the meta error.
                showMetaError(activity, result.meta)
            }
            // Placed after both branches, so the loading dialog closes whether or not the request
            // succeeded.
            activity.dismissLoadingDialog()
        }
    }

    /**
     * If the response has isNeed_verify_email set, the user is not logged in and is offered
     * automatic registration with that response's register_token instead.
     */
    fun requestAccessToken(activity: BaseAccountSdkActivity, email: String, password: String, googleCaptcha: String?, captcha: String?) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = model.requestAccessToken(email, password, googleCaptcha, captcha)
            if (result.isSuccess()) {
                result.response!!.let {
                    if (it.isNeed_verify_email) {
                        showAutoRegisterDialog(activity, email, password, it.register_token)
                    } else {
                        handleLoginSuccess(activity, "email", "", it)
                    }
                }
            } else {
                // The retry passes the typed captcha text as captcha and sets googleCaptcha to
                // null; the Boolean that handleEmailResult returns is not used here.
                handleEmailResult(activity, result.meta, email, null) { text, _ ->
                    requestAccessToken(activity, email, password, null, text)
                }
            }
            activity.dismissLoadingDialog()
        }
    }

    /**
     * The dialog cannot be dismissed by back press, and its cancel and other buttons do nothing.
     * Confirming sends the first verification code with firstSend set to true.
     */
    private fun showAutoRegisterDialog(activity: BaseAccountSdkActivity, email: String, password : String, registerToken: String) {
        AccountSdkLoginBaseDialog.Builder(
            activity,
            AccountSdkDialogContentGravity.LEFT
        ).setCancelable(false)
            .setTitle(activity.getString(R.string.accountsdk_login_dialog_title))
            .setContent(activity.getString(R.string.accountsdk_register_email_auto))
            .setSureText(activity.getString(R.string.accountsdk_verify_email_title))
            .setCancelText(activity.getString(R.string.accountsdk_cancel))
            .setShowCancel(true)
            .setOnDialogItemClick(object : AccountSdkLoginBaseDialog.OnDialogItemClick {
                override fun onCancelClick() {
                }

                override fun onSureClick() {
                    requestEmailVerifyCode(activity, email, password, registerToken, null, firstSend = true, onKeyboardCallback = null)
                }

                override fun onOtherClick() {
                }
            })
            .build().show()
    }

    /**
     * If firstSend is true, success opens the verification screen. If it is false, success is a
     * resend, so the error is cleared and the countdown restarts at 60.
     */
    fun requestEmailVerifyCode(activity: BaseAccountSdkActivity, email: String, password: String, registerToken: String, captcha: String?, firstSend: Boolean, onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback?) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = model.requestEmailVerifyCode(email, captcha)
            // The service result is reported on both success and failure, and includes the
            // returned code.
            AccountAnalytics.reportService(result.meta.code, 2, "register", firstSend)
            if (result.isSuccess()) {
                if (firstSend) {
                    AccountSdkVerifyEmailActivity.start(activity, email, password, registerToken)
                } else {
                    errorMessage.value = ""
                    countdownSeconds.value = 60L
                }
            } else {
                // handleEmailResult returns false when it did not handle the error, and then the
                // message is shown inline. Its retry keeps firstSend and the keyboard callback.
                if (!handleEmailResult(activity, result.meta, email, onKeyboardCallback) { text, _ ->
                        requestEmailVerifyCode(
                            activity,
                            email,
                            password,
                            registerToken,
                            text,
                            firstSend,
                            onKeyboardCallback
                        )
                    }) {
                    errorMessage.value = result.meta.msg
                }
            }
            activity.dismissLoadingDialog()
        }
    }

    fun requestIsPasswordStrong(activity: BaseAccountSdkActivity, password: String) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = model.requestIsPasswordStrong(password)
            if (result.isSuccess()) {
                // Only a password that passes the strength check opens the reCAPTCHA page, using
                // request code 1000, so the calling activity must handle that result.
                AccountSdkWebViewActivity.start(activity, AccountSdkAccessTokenManager.getBaseUrl() + "/#!/web/google/recaptcha", null, 1000)
            } else {
                showMetaError(activity, result.meta)
            }
            activity.dismissLoadingDialog()
        }
    }

    /**
     * For a platform that is not third-party, such as "email", with isRegister_process true, pid
     * "8" and act "C8A3L1" are sent; otherwise pid "9" and act "C9A3L1". A third-party platform
     * ends in L1 or L2.
     */
    override fun onLoginSuccess(platform: String, loginSuccessBean: AccountSdkLoginSuccessBean) {
        val pid: String
        val act: String
        val accountSdkPhoneExtra =
            if (AccountSdkLoginThirdUtil.hasPhone(loginSuccessBean)) "HasPhone" else "NoPhone"
        val values = HashMap<String, String>()
        // These extras go out only through sendEventWithExtras in the third-party branch;
        // sendEvent below receives none.
        if (platform.isNotEmpty()) {
            values.put("value", accountSdkPhoneExtra)
        }
        if (AccountSdkPlatform.isThirdPartAccount(platform)) {
            values.put("platform", platform)
            act = if (loginSuccessBean.isRegister_process) "C2A3L1" else "C2A3L2"
            AccountStatisApi.sendEventWithExtras(sceneType, "2", "3", act, values)
        } else {
            if (loginSuccessBean.isRegister_process) {
                pid = "8"
                act = "C8A3L1"
            } else {
                pid = "9"
                act = "C9A3L1"
            }
            AccountStatisApi.sendEvent(
                sceneType,
                pid,
                "3",
                act
            )
        }
    }
}
