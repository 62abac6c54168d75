package com.renvozo.webview.login

import android.app.Activity
import android.content.Context
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.event.AccountSdkActivityFinishEvent
import com.renvozo.library.account.event.AccountSdkBindPhoneResultEvent
import com.renvozo.library.account.event.AccountSdkLoginSuccessEvent
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.livedata.AccountEventListener
import com.renvozo.library.account.util.login.AccountSdkLoginRouter

/**
 * Joins the pages' account commands to the account SDK: the login page opens the account's login flow
 * and answers when the account tells the result; the token answers with the signed-in session; logout
 * signs out. Codes: 0 done, 401002 not signed in, 403 not supported.
 */
class AccountSdkLoginListener : MTAccountLoginManager.MTAccountLoginListener {

    private fun session(): Map<String, Any> = mapOf(
        "uid" to MTAccount.getUserId(),
        "access_token" to MTAccount.getAccessToken(),
        "expires_at" to MTAccount.getAccessTokenExpireAt()
    )

    /**
     * Answers the callback once, at the account flow's first result: a login or a bound phone, or the
     * account page closing (signed in or not).
     */
    private fun awaitAccount(callback: MTAccountLoginManager.MTAccountCallback) {
        val liveData = MTAccount.getAccountEventLiveData()
        val listener = object : AccountEventListener() {
            private var answered = false

            private fun answer(code: Int, message: String, data: Any?) {
                if (answered) return
                answered = true
                liveData.removeObserver(this)
                callback.onResult(code, message, data)
            }

            override fun onLoginSuccess(event: AccountSdkLoginSuccessEvent) {
                answer(0, "", session())
            }

            override fun onBindPhone(event: AccountSdkBindPhoneResultEvent) {
                answer(0, "", session())
            }

            override fun onCloseAccountPage(fromNormal: Boolean) {
                closed()
            }

            override fun onActivityFinish(event: AccountSdkActivityFinishEvent) {
                closed()
            }

            private fun closed() {
                if (MTAccount.isLogin()) answer(0, "", session()) else answer(401002, "Not Login", null)
            }
        }
        liveData.observeForever(listener)
    }

    override fun loginFromActivity(activity: Activity, callback: MTAccountLoginManager.MTAccountCallback) {
        awaitAccount(callback)
        AccountSdkLoginRouter.startLogin(activity, LoginBuilder())
    }

    override fun login(callback: MTAccountLoginManager.MTAccountCallback) {
        if (MTAccount.isLogin()) {
            callback.onResult(0, "", session())
        } else {
            callback.onResult(401002, "Not Login", null)
        }
    }

    override fun logout(callback: MTAccountLoginManager.MTAccountCallback) {
        MTAccount.logout()
        callback.onResult(0, "", null)
    }

    /**
     * Signs in with a third-party platform through the app's platform login; 403 when the platform is
     * unknown or the app has no platform login.
     */
    override fun authorize(activity: Context, platform: String, callback: MTAccountLoginManager.MTAccountCallback) {
        val accountPlatform = AccountSdkPlatform.fromValue(platform)
        val platformListener = MTAccount.getPlatformLoginListener()
        if (accountPlatform == null || platformListener == null || activity !is Activity) {
            callback.onResult(403, "Scheme Not Support", null)
            return
        }
        awaitAccount(callback)
        platformListener.login(activity, null, accountPlatform, REQUEST_CODE_PLATFORM_LOGIN)
    }

    companion object {
        private const val REQUEST_CODE_PLATFORM_LOGIN = 0x5703
    }
}
