/*
 * Requests an SMS verification code for a phone number in a coroutine and routes the server reply.
 * On success it opens the phone verify screen. On a failure that needs a captcha it shows a
 * captcha dialog and then retries with the entered captcha. Any other failure shows the server
 * error. A loading indicator on the given activity surrounds the request, and finishLoading runs
 * after either branch.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.model.PhoneVerifyModel
import com.renvozo.library.account.activity.verify.AccountSdkVerifyPhoneActivity
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.util.AccountSdkCaptchaUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import kotlinx.coroutines.launch

class AccountSdkInputPhoneViewModel(application: Application) : BaseViewModel(application) {

    val phoneVerifyModel: PhoneVerifyModel = PhoneVerifyModel(application)

    fun requestVerifyCode(
        activity: BaseAccountSdkActivity,
        phoneDataBean: AccountSdkVerifyPhoneDataBean,
        captcha: String?, verifyPhoneRequestCode: Int
    ) {
        // The work runs in viewModelScope, so it stops when the view model is cleared, even if the
        // activity is still showing.
        viewModelScope.launch {
            activity.showLoading()
            val result = phoneVerifyModel.requestSmsCode(captcha, phoneDataBean)
            activity.hideLoading()
            val bean = result.meta
            // The result code is reported to analytics before branching, so it is sent for
            // successful and failed requests alike.
            AccountAnalytics.reportService(bean.code, 0, "verification", false)
            if (result.isSuccess()) {
                activity.hideLoading()
                AccountSdkVerifyPhoneActivity.start(
                    activity,
                    verifyPhoneRequestCode,
                    phoneDataBean
                )
            } else {
                // The retry calls requestVerifyCode again with the formatted captcha, so each
                // captcha round starts a new coroutine with its own loading cycle. The callback's
                // second argument is ignored.
                if (isCaptchaRequired(bean.code, bean.msg)) {
                    AccountSdkCaptchaUtil.showCaptchaDialog(
                        activity, bean.code, bean.msg, null
                    ) { keyboardCaptcha, _ ->
                        requestVerifyCode(
                            activity, phoneDataBean, AccountSdkLoginUtil.formatCaptcha(
                                keyboardCaptcha
                            ), verifyPhoneRequestCode
                        )
                    }
                } else {
                    showMetaError(activity, bean)
                }
            }

            activity.finishLoading()
        }
    }

}
