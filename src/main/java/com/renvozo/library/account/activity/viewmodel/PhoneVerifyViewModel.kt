/*
 * Drives a phone-verification screen: it requests SMS or voice codes, starts a countdown when one
 * is sent, and retries through a captcha dialog when the server asks for one. When the user
 * submits a code, the `from` value of `phoneVerifyData` picks one of four flows: a registration
 * check followed by registration, a login-method query, a bind-method query, or a log-off query.
 * Each request runs in its own `viewModelScope` coroutine and awaits a suspend call on `model`.
 * Most flows open `AccountSdkQueryResultActivity` and finish the caller with `RESULT_OK`.
 * `phoneVerifyData` must be set before any click handler runs, or the handler does nothing.
 */
package com.renvozo.library.account.activity.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.AccountSdkQueryResultActivity
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.model.PhoneVerifyModel
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkLoginMethodBean
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.util.AccountSdkCaptchaUtil
import com.renvozo.library.account.util.AccountSdkH5Router
import com.renvozo.library.account.util.login.AccountSdkLoginSuccessUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import com.renvozo.library.account.util.login.LoginSession
import kotlinx.coroutines.launch

/**
 * Several inherited hooks are overridden as no-ops, so only the click handlers and
 * `sendCaptchaCode` start any work.
 */
class PhoneVerifyViewModel(application: Application) : AccountSdkSmsViewModel(application) {
    /**
     * Network layer for this screen; each private request method below awaits exactly one of its
     * suspend functions.
     */
    val model = PhoneVerifyModel(application)

    /**
     * Holds the phone data and the `from` selector that every flow reads; the public handlers
     * return early while it is null.
     */
    var phoneVerifyData: AccountSdkVerifyPhoneDataBean? = null

    /**
     * 获取语音验证码操作
     */
    private fun requestVoiceVerifyCode(
        activity: BaseAccountSdkActivity,
        bean: AccountSdkVerifyPhoneDataBean,
        captchaSigned: String?
    ) {
        // The coroutine shows loading before the suspend call and dismisses it at the end
        // whichever branch runs. Launching in `viewModelScope` ties the request to this view
        // model's lifetime.
        viewModelScope.launch {
            activity.showLoading()
            val response =
                model.requestVoiceVerifyCode(captchaSigned, bean)
            activity.hideKeyboard()
            when {
                response.isSuccess() -> {
                    //语音发送成功
                    activity.hideKeyboard()
                    // The countdown starts only after the voice request succeeds, so a failed send
                    // does not block another attempt.
                    startCountdown(60L)
                }
                else -> {
                    val info = response.meta
                    // The captcha callback calls this method again with the signed captcha, which
                    // launches a separate coroutine. The current coroutine still reaches
                    // `dismissLoading` right away.
                    if (isCaptchaRequired(info.code, info.msg)) {
                        AccountSdkCaptchaUtil.showCaptchaDialog(activity, info.code, info.msg, null) { captchaInput, _ ->
                            requestVoiceVerifyCode(
                                activity,
                                bean,
                                AccountSdkLoginUtil.signCaptcha(captchaInput)
                            )
                        }
                    } else {
                        // Any failure that does not need a captcha is shown to the user with no
                        // retry.
                        showMetaError(activity, info)
                    }
                }
            }
            activity.dismissLoading()
        }
    }

    /**
     * No-op on this screen.
     */
    override fun prepareSmsInput() {
    }

    /**
     * No-op on this screen; no fragment is bound.
     */
    override fun bindFragment(fragment: Fragment) {
    }

    /**
     * 处理发送短信验证码请求
     */
    private fun requestSmsCode(
        activity: BaseAccountSdkActivity,
        bean: AccountSdkVerifyPhoneDataBean,
        captcha: String?
    ) {
        // Same loading, captcha-retry and countdown pattern as the voice request, but it also
        // reports analytics.
        viewModelScope.launch {
            activity.showLoading()
            val response = model.requestSmsCode(captcha, bean)
            activity.hideKeyboard()
            val responseError = response.meta
            val type = bean.type
            // Reported for every response, success or not, before branching. A null `type` is sent
            // as an empty string.
            AccountAnalytics.reportService(responseError.code, 0, type ?: "", false)
            when {
                response.isSuccess() -> {
                    activity.hideKeyboard()
                    startCountdown(60L)
                }
                // The captcha check runs only once success is ruled out; any other error falls
                // through to `showMetaError`.
                isCaptchaRequired(responseError.code, responseError.msg) -> {
                    AccountSdkCaptchaUtil.showCaptchaDialog(
                        activity,
                        responseError.code,
                        responseError.msg,
                        null
                    ) { captchaInput, _ ->
                        requestSmsCode(activity, bean, AccountSdkLoginUtil.signCaptcha(captchaInput))
                    }
                }
                else -> showMetaError(activity, responseError)
            }
            activity.dismissLoading()
        }
    }

    /**
     * The overload that takes an area code and number is empty. SMS codes are requested through
     * `onLoginClick`, which uses `phoneVerifyData`.
     */
    override fun requestSmsCode(
        activity: BaseAccountSdkActivity,
        areaCode: String,
        phoneNum: String,
        onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback
    ) {
    }

    /**
     * 查询验证码登录方式
     */
    private fun startQueryLoginMethod(
        activity: BaseAccountSdkActivity,
        bean: AccountSdkVerifyPhoneDataBean,
        inputCode: String
    ) {
        viewModelScope.launch {
            activity.showLoading()

            // On success the raw response is wrapped in a new `AccountSdkLoginMethodBean` for the
            // result screen, and this activity then finishes with `RESULT_OK`.
            val response = model.startQueryLoginMethod(bean, inputCode)
            if (response.isSuccess()) {
                val methodBean = AccountSdkLoginMethodBean()
                methodBean.response = response.response
                AccountSdkQueryResultActivity.start(activity, methodBean)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                showMetaError(activity, response.meta)
            }
            activity.dismissLoading()
        }
    }

    /**
     * 查询绑定方式
     */
    private fun startQueryBindMethod(
        activity: BaseAccountSdkActivity,
        bean: AccountSdkVerifyPhoneDataBean,
        inputCode: String
    ) {
        viewModelScope.launch {

            activity.showLoading()
            val result = model.startQueryBindMethod(bean, inputCode)
            if (result.isSuccess()) {
                val response = result.response
                // Checked in order: `exist == 0` shows "not exist". Otherwise `log_off_audit == 0`
                // branches on `log_off`. Everything else, including a null response, shows the
                // audit message. Example: exist=1, log_off_audit=0, log_off=1 leads to the log-off
                // message.
                if (response != null && response.exist == 0) {
                    AccountSdkQueryResultActivity.start(
                        activity,
                        AccountSdkLoginMethodBean.create(activity.getString(R.string.accountsdk_account_not_exist))
                    )
                } else if (response != null && response.log_off_audit == 0) {
                    // With `log_off` 0 an H5 page opens for the account's id and name instead of
                    // the result screen.
                    if (response.log_off == 0) {
                        AccountSdkH5Router.openPage(
                            activity,
                            1,
                            16,
                            bean.accountId,
                            bean.accountName
                        )
                    } else {
                        AccountSdkQueryResultActivity.start(
                            activity,
                            AccountSdkLoginMethodBean.create(activity.getString(R.string.accountsdk_account_log_off))
                        )
                    }
                } else {
                    AccountSdkQueryResultActivity.start(
                        activity,
                        AccountSdkLoginMethodBean.create(activity.getString(R.string.accountsdk_account_log_off_audit))
                    )
                }
                // All three outcomes finish with `RESULT_OK`, including the H5 branch.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                showMetaError(activity, result.meta)
            }
            activity.dismissLoading()
        }
    }

    /**
     * 查询注销
     */
    private fun startQueryLogoff(
        activity: BaseAccountSdkActivity,
        bean: AccountSdkVerifyPhoneDataBean,
        inputCode: String
    ) {
        viewModelScope.launch {
            activity.showLoading()
            val result = model.startQueryLogoff(bean, inputCode)
            if (result.isSuccess()) {
                AccountSdkQueryResultActivity.start(
                    activity,
                    AccountSdkLoginMethodBean.create(result.response!!.msg)
                )
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                showMetaError(activity, result.meta)
            }
            activity.dismissLoading()
        }
    }

    /**
     * 启动注册
     */
    private fun startRegister(
        activity: BaseAccountSdkActivity,
        bean: AccountSdkVerifyPhoneDataBean,
        inputCode: String,
        captchaSigned: String?,
        view: ImageView?
    ) {
        // No `showLoading` call here: callers show it first (`checkPhoneIsRegistered` and the
        // captcha retry below). This coroutine dismisses it at the end.
        viewModelScope.launch {
            val result = model.startRegister(bean, inputCode, captchaSigned)
            // The login result is reported before the success check, using this screen's
            // `sceneType` and `analyticsScreenName`.
            AccountAnalytics.reportLoginResult(
                sceneType, analyticsScreenName,
                "phone_register",
                "",
                result.meta.code,
                result.response
            )
            if (result.isSuccess()) {
                // 登录成功
                AccountSdkLoginSuccessUtil.loginSuccess(activity, "", result.response)
                activity.hideKeyboard()
                AccountStatisApi.sendEvent(
                    SceneType.FULL_SCREEN,
                    "1",
                    "3",
                    "C1A3L1"
                )
            } else {
                // `handlePhoneResult` receives a retry callback. The callback shows loading again
                // and reruns registration with the signed captcha and the image view passed back
                // to it.
                handlePhoneResult(
                    activity,
                    result.meta,
                    bean.phoneCC,
                    bean.phoneNum,
                    view
                ) { captcha, imageView ->
                    activity.showLoading()
                    startRegister(
                        activity,
                        bean,
                        inputCode,
                        AccountSdkLoginUtil.signCaptcha(captcha),
                        imageView
                    )
                }
            }
            activity.dismissLoading()
        }
    }

    /**
     * 校验手机号是否已注册
     */
    private fun checkPhoneIsRegistered(
        activity: BaseAccountSdkActivity,
        bean: AccountSdkVerifyPhoneDataBean,
        inputCode: String
    ) {
        viewModelScope.launch {
            activity.showLoading()
            val registerResponse = model.checkPhoneIsRegistered(bean, inputCode)
            when {
                registerResponse.isSuccess() -> { //请求注册接口成功
                    val isRegisterBean = registerResponse.response
                    // When `is_registered` is 0, registration starts and loading stays visible
                    // until `startRegister`'s coroutine dismisses it. A registered number or a
                    // null body dismisses loading and shows the not-set-password message.
                    if (isRegisterBean != null && isRegisterBean.is_registered == 0) {
                        // 该手机号未注册
                        startRegister(activity, bean, inputCode, null, null)
                    } else {
                        activity.dismissLoading()
                        showErrorMessage(
                            activity,
                            activity.getString(R.string.accountsdk_register_phone_not_set_pwd)
                        )
                        AccountStatisApi.sendEvent(
                            SceneType.FULL_SCREEN,
                            "1",
                            "1",
                            "C1A1L3"
                        )
                    }
                }
                else -> {
                    // Both branches show the error and dismiss loading; only code 20162 also
                    // cancels the running countdown.
                    if (registerResponse.meta.code == 20162) {
                        showMetaError(activity, registerResponse.meta)
                        activity.dismissLoading()
                        cancelCountdown()
                    } else {
                        showMetaError(activity, registerResponse.meta)
                        activity.dismissLoading()
                    }
                }
            }
        }
    }

    /**
     * 获取短信验证码
     */
    override fun onLoginClick(activity: BaseAccountSdkActivity) {
        // The network check (with `true` as its second argument) gates the request; when it fails,
        // nothing is sent.
        if (AccountSdkLoginUtil.checkNetwork(activity, true)) {
            phoneVerifyData?.let {
                requestSmsCode(activity, it, null)
            }
        }
    }

    /**
     * 获取语音验证码
     */
    override fun onRegisterClick(activity: BaseAccountSdkActivity) {
        if (AccountSdkLoginUtil.checkNetwork(activity, true)) {
            // A null `phoneVerifyData` returns early after the network check has run.
            val verifyData = phoneVerifyData ?: return
            requestVoiceVerifyCode(activity, verifyData, null)
        }
    }

    override fun loginWithSession(activity: FragmentActivity, session: LoginSession?) {
    }

    /**
     * Suppresses lint's SwitchIntDef check for the `when` on `from` below.
     */
    @SuppressLint("SwitchIntDef")
    override fun sendCaptchaCode(
        activity: BaseAccountSdkActivity,
        inputCode: String,
        isAgreed: Boolean,
        onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback
    ) {
        // The null check comes before the network check, so missing data produces no network
        // prompt.
        val verifyphone = phoneVerifyData ?: return
        if (AccountSdkLoginUtil.checkNetwork(activity, true)) {
            // Routes on `from`. Example: from=5 runs `startQueryBindMethod`. Values other than 1,
            // 4, 5 and 6 do nothing.
            when (verifyphone.from) {
                1 -> {
                    // Only `from` 1 sends an event before its request.
                    AccountStatisApi.sendEvent(
                        SceneType.FULL_SCREEN,
                        "1",
                        "2",
                        "C1A2L2S3"
                    )
                    checkPhoneIsRegistered(activity, verifyphone, inputCode)
                }
                4 -> startQueryLoginMethod(activity, verifyphone, inputCode)
                5 -> startQueryBindMethod(
                    activity,
                    verifyphone,
                    inputCode
                )
                6 -> startQueryLogoff(activity, verifyphone, inputCode)
            }
        }
    }

    /**
     * Sends analytics only. `from` 0 picks one of two events based on `isAgreed`, `from` 1 sends
     * one event either way, and other values send nothing.
     */
    override fun setPolicyAgreed(isAgreed: Boolean) {
        val from = phoneVerifyData?.from ?: return
        when (from) {
            0 -> {
                if (isAgreed) {
                    AccountStatisApi.sendEvent(
                        SceneType.FULL_SCREEN,
                        "4",
                        "2",
                        "C4A2L2S6"
                    )
                } else {
                    AccountStatisApi.sendEvent(
                        SceneType.FULL_SCREEN,
                        "4",
                        "2",
                        "C4A2L2S4"
                    )
                }
            }
            1 -> {
                AccountStatisApi.sendEvent(
                    SceneType.FULL_SCREEN,
                    "1",
                    "2",
                    "C1A2L2S5"
                )
            }
        }
    }

    /**
     * Fixed to false for this screen.
     */
    override val isAdLogin: Boolean = false

    /**
     * Used as the screen name when `startRegister` reports its login result.
     */
    override val analyticsScreenName: ScreenName = ScreenName.PHONE_VERIFY

}
