package com.renvozo.vchatbeauty.utils.account

import android.app.Activity
import com.renvozo.library.account.activity.AccountSdkWebViewActivity
import com.renvozo.library.account.open.AccountUserBean
import com.renvozo.library.account.open.MTAccount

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
    fun loginCancelCode(): Int = LOGIN_CANCEL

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

    @JvmStatic
    fun logout() {
        MTAccount.logout()
    }
}
