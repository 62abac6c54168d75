package com.renvozo.vchatbeauty.utils.account

import android.app.Activity
import com.renvozo.library.account.activity.AccountSdkWebViewActivity
import com.renvozo.library.account.event.AccountSdkActivityFinishEvent
import com.renvozo.library.account.event.AccountSdkLoginSuccessEvent
import com.renvozo.library.account.event.AccountSdkRegisterEvent
import com.renvozo.library.account.event.MTSwitchAccountEvent
import com.renvozo.library.account.open.AccountUserBean
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.open.livedata.AccountEventListener

/**
 * The app's door to the account SDK: login state, the current user, login and logout.
 */
object AccountsBaseUtil {
    /** The result code of a completed login (login, register or account switch). */
    private const val LOGIN_SUCCESS = 0

    /** The result code when the login pages closed without a login. */
    private const val LOGIN_CANCEL = -1

    /** Told how a login started by [login] ended. */
    open class OnLoginCallback {
        open fun onLoginResult(resultCode: Int) {
        }
    }

    @JvmStatic
    fun loginSuccessCode(): Int = LOGIN_SUCCESS

    @JvmStatic
    fun isLogin(): Boolean = MTAccount.isLogin()

    /** The logged-in user; null when logged out. */
    @JvmStatic
    fun currentUser(): AccountUserBean? = MTAccount.getLoginUserBean()

    /** The logged-in user's id; 0 when logged out. */
    @JvmStatic
    fun getUserId(): Long = MTAccount.getCurrentUid()

    @JvmStatic
    fun getAccessToken(): String = MTAccount.getAccessToken()

    /** The account's own H5 page (profile, security, bound phone) of the logged-in user. */
    @JvmStatic
    fun openAccountCenter(activity: Activity) {
        if (!isLogin()) {
            return
        }
        AccountSdkWebViewActivity.start(activity, MTAccount.getClientId(), "/index.html#/client/dispatch?action=account", null)
    }

    /** The listener of the login started last; replaced by the next login. */
    private var loginListener: AccountEventListener? = null

    /**
     * Starts the SDK's login (full screen, else the half-screen sheet); the callback hears the
     * success code once the user logged in (or registered), the cancel code when the login pages
     * closed without it.
     */
    @JvmStatic
    fun login(activity: Activity, fullScreen: Boolean, callback: OnLoginCallback?) {
        loginListener?.let { MTAccount.getAccountEventLiveData().removeObserver(it) }
        val listener = object : AccountEventListener() {
            /** The page that produced the login (the SDK's pages close the others) closes too. */
            private fun done(code: Int, page: Activity? = null) {
                page?.finish()
                MTAccount.getAccountEventLiveData().removeObserver(this)
                if (loginListener === this) {
                    loginListener = null
                }
                callback?.onLoginResult(code)
            }

            override fun onLoginSuccess(event: AccountSdkLoginSuccessEvent) = done(LOGIN_SUCCESS, event.activity)

            override fun onRegisterSuccess(event: AccountSdkRegisterEvent) = done(LOGIN_SUCCESS, event.activity)

            override fun onSwitchAccount(event: MTSwitchAccountEvent) = done(LOGIN_SUCCESS, event.activity)

            override fun onActivityFinish(event: AccountSdkActivityFinishEvent) {
                if (!isLogin()) {
                    done(LOGIN_CANCEL)
                }
            }
        }
        loginListener = listener
        // The events come on the main thread; the last event is not replayed to this listener.
        MTAccount.getAccountEventLiveData().value = null
        MTAccount.getAccountEventLiveData().observeForever(listener)
        MTAccount.startLogin(activity, LoginBuilder(if (fullScreen) UI.FULL_SCREEN else UI.HALF_SCREEN))
    }

    @JvmStatic
    fun logout() {
        MTAccount.logout()
    }
}
