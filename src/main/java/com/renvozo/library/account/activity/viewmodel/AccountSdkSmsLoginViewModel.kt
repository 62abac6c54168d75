/*
 * Drives SMS-code login from the first code request to the finished login. requestSmsCode builds a
 * phone bean and calls requestCode, which shows a loading dialog and asks the login model for an
 * SMS or voice code on a main-thread scope. On success it keeps the phone in phoneData, starts the
 * count-down and posts the phone to the verify page; on failure handleVerifyPhoneResult gets a
 * retry lambda that repeats the request with a signed captcha. sendCaptchaCode and both resend
 * buttons reuse the stored phone, and onCleared cancels the scope so pending calls stop with the
 * view model.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity
import com.renvozo.library.account.util.AccountSdkCaptchaUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import com.renvozo.library.account.util.login.LoginSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * SMS-code login: the input page asks for a code for the phone, the verify page sends the code
 * typed and the login completes with the server's answer.
 */
class AccountSdkSmsLoginViewModel(application: Application) : AccountSdkSmsViewModel(application) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Main lets
     * each launch set LiveData values and touch dialogs directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val loginModel = AccountLoginModel(application)
    /**
     * Written only by setPolicyAgreed; isPolicyChecked also accepts agreement from ruleViewModel.
     */
    private var policyAgreed = false

    /** The phone the code was sent to. */
    private var phoneData: AccountSdkVerifyPhoneDataBean? = null

    /**
     * A verifyType of 2 reports the verify page, and any other value reports the input page.
     */
    override val analyticsScreenName: ScreenName
        get() = if (verifyType == 2) ScreenName.SMS_VERIFY else ScreenName.SMS

    /** A campaign's sheet hands its session over; its login is an ad login. */
    override val isAdLogin: Boolean
        get() = adLoginSession != null

    override fun setPolicyAgreed(isChecked: Boolean) {
        policyAgreed = isChecked
    }

    /**
     * Either source is enough, and a null ruleViewModel counts as not agreed on its side.
     */
    private fun isPolicyChecked(): Boolean = policyAgreed || ruleViewModel?.isAgreed() == true

    /**
     * Only stores the session and its phone extra and starts no request; a null session clears
     * both.
     */
    override fun loginWithSession(activity: FragmentActivity, loginSession: LoginSession?) {
        this.loginSession = loginSession
        this.phoneExtra = loginSession?.phoneExtra
    }

    override fun prepareSmsInput() {
        // Clears any server message that an earlier failed login left on the page.
        hintLiveData.value = ""
    }

    /** The area code picker; its answer comes back to the fragment (request 17). */
    override fun bindFragment(fragment: Fragment) {
        fragment.startActivityForResult(Intent(fragment.requireContext(), AccountSdkMobilePhoneCodeActivity::class.java), 17)
    }

    override fun requestSmsCode(
        baseActivity: BaseAccountSdkActivity,
        areaCode: String,
        phone: String,
        onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback
    ) {
        // A fresh bean is built for each request from the area code and number as typed.
        val bean = AccountSdkVerifyPhoneDataBean().apply {
            phoneCC = areaCode
            phoneNum = phone
        }
        // The first attempt carries no captcha and asks for an SMS, not a voice call.
        requestCode(baseActivity, bean, null, false, onKeyboardCallback)
    }

    private fun requestCode(
        baseActivity: BaseAccountSdkActivity,
        bean: AccountSdkVerifyPhoneDataBean,
        captcha: String?,
        voice: Boolean,
        onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback
    ) {
        baseActivity.showLoadingDialog()
        scope.launch {
            val result = if (voice) {
                loginModel.requestVoiceVerifyCode(sceneType, bean, captcha)
            } else {
                loginModel.requestLoginSmsVerify(sceneType, bean, captcha)
            }
            if (result.isSuccess()) {
                baseActivity.dismissLoadingDialog()
                // phoneData is set only after the server accepted the request, so resends and the
                // login use the last phone that was actually sent a code.
                phoneData = bean
                startCountdown(60L)
                postVerifyPhoneData(bean)
            } else {
                // If a captcha is asked for, the lambda signs what the user typed and repeats the
                // same request with the same bean and channel.
                handleVerifyPhoneResult(baseActivity, result.meta, bean, true, onKeyboardCallback) { input, _ ->
                    requestCode(baseActivity, bean, AccountSdkLoginUtil.signCaptcha(input), voice, onKeyboardCallback)
                }
            }
        }
    }

    /** The count-down ended: a new code for the same phone. */
    override fun onLoginClick(baseActivity: BaseAccountSdkActivity) {
        // Falls back to the phone posted to the verify page; with neither, the click does nothing
        // and no dialog appears.
        val bean = phoneData ?: verifyPhoneLiveData.value ?: return
        requestCode(baseActivity, bean, null, false, NO_KEYBOARD)
    }

    /** The code by voice call for the same phone. */
    override fun onRegisterClick(baseActivity: BaseAccountSdkActivity) {
        val bean = phoneData ?: verifyPhoneLiveData.value ?: return
        requestCode(baseActivity, bean, null, true, NO_KEYBOARD)
    }

    /** Sends the code typed; the answer logs in, or its message shows on the verify page. */
    override fun sendCaptchaCode(
        baseActivity: BaseAccountSdkActivity,
        phone: String,
        isVoice: Boolean,
        onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback
    ) {
        // The phone argument carries the code the user typed and goes to login as the code.
        val bean = phoneData ?: verifyPhoneLiveData.value ?: return
        login(baseActivity, bean, phone, null, onKeyboardCallback)
    }

    private fun login(
        baseActivity: BaseAccountSdkActivity,
        bean: AccountSdkVerifyPhoneDataBean,
        code: String,
        captcha: String?,
        onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback
    ) {
        baseActivity.showLoadingDialog()
        scope.launch {
            // Policy agreement is read when the request goes out, not when the page opened.
            val result = loginModel.smsLogin(bean, code, captcha, sceneType, isPolicyChecked())
            val data = result.getData()
            // Success needs both meta code 0 and a non-null body; a code 0 with no data goes down
            // the failure branch.
            if (result.isSuccess() && data != null) {
                handleLoginSuccess(baseActivity, "sms", AccountSdkPlatform.SMS.value, data)
            } else {
                val handled = handleVerifyPhoneResult(baseActivity, result.meta, bean, false, onKeyboardCallback) { input, _ ->
                    login(baseActivity, bean, code, AccountSdkLoginUtil.signCaptcha(input), onKeyboardCallback)
                }
                // When no captcha or verify flow took the failure, the server message, or an empty
                // one, shows as the hint and input is enabled again.
                if (!handled) {
                    hintLiveData.value = result.meta.msg ?: ""
                    enableLiveData.value = true
                }
            }
        }
    }

    /**
     * Cancelling first keeps launched requests from writing to LiveData after the view model is
     * cleared.
     */
    override fun onCleared() {
        scope.cancel()
        super.onCleared()
    }

    companion object {
        /**
         * A do-nothing keyboard callback for resends started from buttons, where no keyboard is
         * shown or hidden.
         */
        private val NO_KEYBOARD = object : AccountSdkCaptchaUtil.OnKeyboardCallback {
            override fun onShowKeyboard() {}
            override fun onHideKeyboard() {}
        }
    }
}
