/*
 * Holds the view models behind the password, email, recent/SSO and one-tap login pages. Each one
 * hands runLogin a suspend call to AccountLoginModel and a failure handler. runLogin shows the
 * loading dialog, runs the call on the shared main-thread scope, and passes a successful result
 * that has data to handleLoginSuccess. Password and email failures go to handlePhoneResult or
 * handleEmailResult, along with a retry that signs the entered captcha and calls the same login
 * again. Recent and one-tap failures show the server's message, and one-tap then offers the SMS
 * route.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountSdkLoginSsoCheckBean
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.BaseToken
import com.renvozo.library.account.quicklogin.OnTokenCallback
import com.renvozo.library.account.quicklogin.QuickLoginFactory
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import com.renvozo.library.account.widget.AccountSdkLoginBaseDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Base of the login pages' view models: a scope on the main thread for their calls.
 */
abstract class AccountLoginScopeViewModel(application: Application) : BaseLoginRegisterViewModel(application) {
    /**
     * SupervisorJob keeps one failed call from cancelling the others. The scope runs on the main
     * thread, so the callbacks can touch the activity directly.
     */
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    protected val loginModel = AccountLoginModel(application)

    /** Runs a login call; success completes the login, a failure goes to onFailure. */
    protected fun runLogin(
        activity: BaseAccountSdkActivity,
        loginMethod: String,
        platform: String,
        call: suspend () -> AccountApiResult<AccountSdkLoginSuccessBean>,
        onFailure: (AccountApiResult<AccountSdkLoginSuccessBean>) -> Unit
    ) {
        // runLogin itself never closes this dialog. The recent and one-tap failure handlers
        // dismiss it themselves.
        activity.showLoadingDialog()
        scope.launch {
            val result = call()
            val data = result.getData()
            // Success needs both the success flag and non-null data; a success that carries no
            // data goes to onFailure.
            if (result.isSuccess() && data != null) {
                handleLoginSuccess(activity, loginMethod, platform, data)
            } else {
                onFailure(result)
            }
        }
    }

    override fun onCleared() {
        // Cancels login calls that are still running, so none of them reach the page after its
        // view model is cleared.
        scope.cancel()
        super.onCleared()
    }
}

/** Phone + password login. */
class AccountPhoneViewModel(application: Application) : AccountLoginScopeViewModel(application) {
    override val analyticsScreenName: ScreenName = ScreenName.PASSWORD

    fun loginByPassword(
        activity: BaseAccountSdkActivity,
        areaCode: String,
        phone: String,
        password: String,
        captcha: String?,
        isCheckPolicy: Boolean
    ) {
        // On a captcha prompt, the retry lambda signs the user's input and calls loginByPassword
        // again with the same values. Each retry is therefore a new runLogin call with its own
        // loading dialog.
        runLogin(activity, "password", AccountSdkPlatform.PHONE_PASSWORD.value, {
            loginModel.phoneLogin(areaCode, phone, password, captcha, isCheckPolicy)
        }) { result ->
            handlePhoneResult(activity, result.meta, areaCode, phone, null) { input, _ ->
                loginByPassword(activity, areaCode, phone, password, AccountSdkLoginUtil.signCaptcha(input), isCheckPolicy)
            }
        }
    }
}

/** Email + password login. */
class AccountEmailLoginViewModel(application: Application) : AccountLoginScopeViewModel(application) {
    override val analyticsScreenName: ScreenName = ScreenName.EMAIL

    fun login(activity: BaseAccountSdkActivity, email: String, password: String, captcha: String?, isCheckPolicy: Boolean) {
        // Same retry pattern as the password login, but the error goes through handleEmailResult
        // and the email is re-sent unchanged.
        runLogin(activity, "email", AccountSdkPlatform.EMAIL.value, {
            loginModel.emailLogin(email, password, captcha, isCheckPolicy)
        }) { result ->
            handleEmailResult(activity, result.meta, email, null) { input, _ ->
                login(activity, email, password, AccountSdkLoginUtil.signCaptcha(input), isCheckPolicy)
            }
        }
    }
}

/** The recent (history, SSO) account login. */
class AccountSdkRecentViewModel(application: Application) : AccountLoginScopeViewModel(application) {
    /**
     * Starts as RECENT; setScreenName changes what analyticsScreenName reports from then on.
     */
    private var screenName: ScreenName = ScreenName.RECENT

    override val analyticsScreenName: ScreenName
        get() = screenName

    fun setScreenName(screenName: ScreenName) {
        this.screenName = screenName
    }

    fun loginWithSso(
        activity: BaseAccountSdkActivity,
        ssoBean: AccountSdkLoginSsoCheckBean.DataBean,
        captcha: String?,
        isCheckPolicy: Boolean
    ) {
        // Both the method and platform names are "sso". A failure only closes the dialog and shows
        // the server's message; there is no retry.
        runLogin(activity, "sso", "sso", { loginModel.ssoLogin(ssoBean, captcha, isCheckPolicy) }) { result ->
            activity.dismissLoadingDialog()
            showMetaError(activity, result.meta)
        }
    }
}

/** Carrier one-tap login. */
class AccountQuickLoginViewModel(application: Application) : AccountLoginScopeViewModel(application) {
    override val analyticsScreenName: ScreenName = ScreenName.QUICK
    /**
     * Starts as CMCC until setCurrentOperator or setMobileOperator changes it; every getter and
     * setter here works on this one field.
     */
    private var currentOperator: MobileOperator = MobileOperator.CMCC

    fun getCurrentOperator(): MobileOperator = currentOperator
    /**
     * These short-named methods forward to the long-named ones below and do the same work.
     */
    fun getMobileOperator(): MobileOperator = getCurrentOperator()
    fun setMobileOperator(operator: MobileOperator) = setCurrentOperator(operator)
    fun requestToken(activity: BaseAccountSdkActivity, operator: MobileOperator, screenType: String) =
        getQuickLoginToken(activity, operator, screenType)
    fun quickLogin(activity: BaseAccountSdkActivity, operator: MobileOperator, token: BaseToken, captcha: String?, isCheckPolicy: Boolean, onDialogItemClick: () -> Unit) =
        loginWithToken(activity, operator, token, captcha, isCheckPolicy, onDialogItemClick)
    fun showTokenFailDialog(activity: BaseAccountSdkActivity, onDialogItemClick: () -> Unit) = handleTokenFailure(activity, onDialogItemClick)

    fun setCurrentOperator(operator: MobileOperator) {
        currentOperator = operator
    }

    /** The carrier token for the SIM's number; null when the carrier gave none. */
    fun getQuickLoginToken(activity: BaseAccountSdkActivity, operator: MobileOperator, screenType: String): LiveData<BaseToken?> {
        // postValue accepts calls from any thread and delivers the value on the main thread, so
        // the observer sees the token, or null, later.
        val data = MutableLiveData<BaseToken?>()
        // Neither token callback closes this dialog; handleTokenFailure and loginWithToken's
        // failure path do.
        activity.showLoadingDialog()
        QuickLoginFactory.getQuickLogin(operator).getToken(activity, object : OnTokenCallback<BaseToken> {
            override fun onTokenFailed(operator: MobileOperator) {
                data.postValue(null)
            }

            override fun onTokenSuccess(operator: MobileOperator, token: BaseToken) {
                data.postValue(token)
            }
        }, screenType, analyticsScreenName)
        return data
    }

    fun loginWithToken(
        activity: BaseAccountSdkActivity,
        operator: MobileOperator,
        token: BaseToken,
        captcha: String?,
        isCheckPolicy: Boolean,
        onDialogItemClick: () -> Unit
    ) {
        // The analytics platform name comes from the operator. On failure the user sees the
        // server's message first, then the dialog offering SMS.
        runLogin(activity, "quick", MobileOperator.getStaticsOperatorName(operator), {
            loginModel.quickLogin(token, captcha, isCheckPolicy)
        }) { result ->
            activity.dismissLoadingDialog()
            showMetaError(activity, result.meta)
            handleTokenFailure(activity, onDialogItemClick)
        }
    }

    /** One-tap login failed: the user may go on with an SMS code. */
    fun handleTokenFailure(activity: BaseAccountSdkActivity, onDialogItemClick: () -> Unit) {
        activity.dismissLoadingDialog()
        // A finishing activity cannot show a dialog, so the offer is skipped; the loading dialog
        // has already been dismissed above.
        if (activity.isFinishing) {
            return
        }
        AccountSdkLoginBaseDialog.Builder(activity)
            .setTitle(activity.getString(R.string.accountsdk_login_dialog_title))
            .setContent(activity.getString(R.string.accountsdk_quick_login_failed))
            .setCancelText(activity.getString(R.string.accountsdk_cancel))
            .setSureText(activity.getString(R.string.accountsdk_login_sms_other))
            .setOnDialogItemClick(object : AccountSdkLoginBaseDialog.OnDialogItemClick {
                // Only the sure button runs the caller's action; cancel closes the dialog without
                // calling it.
                override fun onSureClick() {
                    onDialogItemClick()
                }
            })
            .build()
            .show()
    }
}
