/*
 * Turns account API error responses and login results into UI actions for login and register
 * screens. handlePhoneResult wraps a phone number in a bean and goes through
 * handleVerifyPhoneResult. handleEmailResult passes an email. Both end in handleErrorResponse,
 * which picks one reaction per response code (an account dialog, a captcha dialog, a web
 * verification page or an error message) and returns false only when no specific code matched.
 * handleLoginSuccess dismisses loading and calls the onLoginSuccess hook. It then routes the login
 * on the main dispatcher. Subclasses supply analyticsScreenName, which with the inherited
 * sceneType identifies the page for analytics.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import android.widget.ImageView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.AccountSdkWebViewActivity
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkPhoneExtra
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkCaptchaUtil
import com.renvozo.library.account.util.AccountSdkWidgetManager
import com.renvozo.library.account.util.login.AccountSdkLoginPhoneUtil
import com.renvozo.library.account.util.login.AccountSdkLoginSuccessUtil
import com.renvozo.library.account.util.login.AccountSdkLoginThirdUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseLoginRegisterViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Screen reported to analytics. It is combined with sceneType in getAccessPage and passed
     * along on login success.
     */
    abstract val analyticsScreenName: ScreenName

    fun getAccessPage(): AccountAccessPage = AccountAccessPage(sceneType, analyticsScreenName)

    /**
     * 处理接口返回的错误
     *
     * @return true 已处理， false 未处理或部分处理
     */
    fun handleVerifyPhoneResult(
        activity: BaseAccountSdkActivity,
        metaBean: AccountApiResult.MetaBean,
        phoneDataBean: AccountSdkVerifyPhoneDataBean,
        showCommonMsg: Boolean,
        callback: AccountSdkCaptchaUtil.OnKeyboardCallback?,
        block: (String, ImageView) -> Unit
    ): Boolean {
        // Passes a null email, so the phone fields of phoneDataBean are used when the account
        // dialog needs a display account.
        return handleErrorResponse(
            activity,
            metaBean,
            phoneDataBean,
            null,
            showCommonMsg,
            callback,
            block
        )
    }

    /**
     * Hook that handleLoginSuccess calls after dismissing the loading dialog and before switching
     * to the main dispatcher. The default does nothing.
     */
    open fun onLoginSuccess(platform: String, loginSuccessBean: AccountSdkLoginSuccessBean) {
    }

    /**
     * 处理接口返回的错误
     *
     * @return true 已处理， false 未处理或部分处理
     */
    fun handleEmailResult(
        activity: BaseAccountSdkActivity,
        metaBean: AccountApiResult.MetaBean,
        email: String,
        callback: AccountSdkCaptchaUtil.OnKeyboardCallback?,
        block: (String, ImageView) -> Unit
    ): Boolean {
        // The email takes precedence over the empty phone bean for the account dialog. showMsg is
        // fixed to true here, so an unmatched code always shows a message.
        return handleErrorResponse(
            activity,
            metaBean,
            AccountSdkVerifyPhoneDataBean(),
            email,
            true,
            callback,
            block
        )
    }

    /**
     * 处理手机号处理结果
     *
     * @return true 手机号已处理
     */
    fun handlePhoneResult(
        activity: BaseAccountSdkActivity,
        metaBean: AccountApiResult.MetaBean,
        areaCode: String,
        phoneNum: String,
        captchaIv: ImageView?,
        block: (String, ImageView) -> Unit
    ): Boolean {
        // Wraps the raw area code and number in a bean so the shared handler can format the phone
        // for code 40719 or fill the phone extra for codes 21407 and 21304.
        val verifyPhoneDataBean = AccountSdkVerifyPhoneDataBean()
        verifyPhoneDataBean.phoneCC = areaCode
        verifyPhoneDataBean.phoneNum = phoneNum
        return handleVerifyPhoneResult(activity, metaBean, verifyPhoneDataBean, true, null, block)
    }

    /**
     * Handle error responses uniformly
     * 处理手机号和邮箱的错误返回
     *
     * @param email 为空时使用手机号
     * @param showMsg 是否显示通用的错误提示
     * @return true 已处理
     */
    private fun handleErrorResponse(
        activity: BaseAccountSdkActivity,
        responseBean: AccountApiResult.MetaBean,
        verifyPhoneDataBean: AccountSdkVerifyPhoneDataBean,
        email: String?,
        showMsg: Boolean,
        callback: AccountSdkCaptchaUtil.OnKeyboardCallback?,
        block: (String, ImageView) -> Unit
    ): Boolean {
        // Branches are tested in order and only the first match runs. Every matched branch falls
        // through to return true, while the else branch returns false.
        when {
            // Needs a non-empty message to show. With code 40719 and an empty msg, no later branch
            // matches that code, so the else branch handles it.
            responseBean.code == 40719 && !responseBean.msg.isNullOrEmpty() -> {
                // Display account: a non-empty email wins, then a formatted phone if phoneCC is
                // set, otherwise the default account. For example, an empty email and an empty
                // phoneCC yield getDefaultAccount() even when phoneNum is set.
                val phone = if (!email.isNullOrEmpty()) {
                    AccountSdkLoginUtil.formatEmail(email)
                } else {
                    if (verifyPhoneDataBean.phoneCC.isNullOrEmpty()) {
                        AccountSdkLoginUtil.getDefaultAccount()
                    } else {
                        AccountSdkLoginUtil.formatPhone(verifyPhoneDataBean.phoneCC, verifyPhoneDataBean.phoneNum)
                    }
                }
                AccountSdkWidgetManager.showAccountDialog(activity, responseBean.msg, phone, responseBean.sid)
                activity.dismissLoadingDialog()
            }

            // Captcha branch leaves the loading dialog showing. The callback goes to the dialog,
            // and block receives the string and ImageView that the dialog passes back.
            isCaptchaRequired(responseBean.code, responseBean.msg) -> {
                AccountSdkCaptchaUtil.showCaptchaDialog(activity, responseBean.code, responseBean.msg, callback) { s: String, imageView: ImageView ->
                    block(s, imageView)
                }
            }

            responseBean.code == 26083 -> {
                activity.dismissLoadingDialog()
                showErrorMessage(activity, responseBean.msg)

                // The sid is appended as an extra parameter to the web verification page path
                // below.
                val idParams = "&sid=${responseBean.sid}"
                //跳转到 网页身份验证页面
                AccountSdkWebViewActivity.start(
                    activity,
                    MTAccount.getWebConfig(),
                    "/index.html#/client/dispatch?action=login_protect_verify",
                    idParams
                )
            }

            responseBean.code == 44001 -> {
                activity.dismissLoadingDialog()
                AccountSdkWidgetManager.showMessageDialog(activity, responseBean.msg, responseBean.sid)
            }

            // Both codes only dismiss loading and show the message in the current scene style.
            responseBean.code == 21405 || responseBean.code == 21406 -> {
                activity.dismissLoadingDialog()
                showErrorMessage(activity, responseBean.msg)
            }

            // The login error dialog gets the phone area code and number from verifyPhoneDataBean.
            responseBean.code == 21407 -> {
                activity.dismissLoadingDialog()
                AccountSdkLoginPhoneUtil.showLoginErrorDialog(
                    activity,
                    AccountSdkPhoneExtra(
                        verifyPhoneDataBean.phoneCC,
                        verifyPhoneDataBean.phoneNum
                    )
                )
            }

            // The set-password dialog shows the server message plus the phone from
            // verifyPhoneDataBean.
            responseBean.code == 21304 -> {
                activity.dismissLoadingDialog()
                AccountSdkLoginPhoneUtil.showSetPasswordDialog(
                    activity,
                    responseBean.msg,
                    AccountSdkPhoneExtra(
                        verifyPhoneDataBean.phoneCC,
                        verifyPhoneDataBean.phoneNum
                    )
                )
            }

            else -> {
                // Code -1 keeps the loading dialog up. Any other unmatched code dismisses it.
                if (responseBean.code != -1) {
                    activity.dismissLoadingDialog()
                }
                if (showMsg) {
                    val msg =
                        responseBean.msg ?: activity.getString(R.string.accountsdk_login_request_error)
                    showErrorMessage(activity, msg)
                }
                return false
            }
        }
        return true
    }

    suspend fun handleLoginSuccess(
        baseActivity: BaseAccountSdkActivity,
        loginMethod: String,
        platform: String,
        loginSuccessBean: AccountSdkLoginSuccessBean
    ) {
        // Dismissal and the onLoginSuccess hook run on the caller's dispatcher. Only the routing
        // below is moved to Dispatchers.Main.
        baseActivity.dismissLoadingDialog()
        onLoginSuccess(platform, loginSuccessBean)
        withContext(Dispatchers.Main) {
            // Third-party platforms and the sso and silence methods go through
            // AccountSdkLoginThirdUtil, which receives the scene and screen. Other logins are
            // reported to analytics here before the common success util runs.
            if (AccountSdkPlatform.isThirdPartAccount(platform)
                || loginMethod == "sso"
                || loginMethod == "silence"
            ) {
                AccountSdkLoginThirdUtil.handleLoginSuccess(
                    baseActivity,
                    null,
                    sceneType,
                    analyticsScreenName,
                    loginMethod,
                    platform,
                    loginSuccessBean
                )
            } else {
                AccountAnalytics.reportLoginSuccess(sceneType, analyticsScreenName, loginMethod, platform, loginSuccessBean)
                AccountSdkLoginSuccessUtil.loginSuccess(baseActivity, platform, loginSuccessBean)
            }
        }
    }

    /**
     * 直接退出登录
     */
    fun logout(loginSuccessBean: AccountSdkLoginSuccessBean) {
        // Runs in GlobalScope, so the logout is not tied to this ViewModel's lifetime and is not
        // cancelled when it is cleared.
        GlobalScope.launch {
            val loginModel = AccountLoginModel(getApplication())
            loginModel.logout(loginSuccessBean)
        }
    }
}
