package com.renvozo.library.mtsubxml.util

import android.app.Activity
import com.renvozo.library.account.event.AccountSdkActivityFinishEvent
import com.renvozo.library.account.event.AccountSdkLoginSuccessEvent
import com.renvozo.library.account.event.AccountSdkRegisterEvent
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.open.livedata.AccountEventListener
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsubxml.MTSubXml

/** The window module's door to the account SDK. */
object AccountsBaseUtil {

    @JvmStatic
    fun isLogin(): Boolean = MTAccount.isLogin()

    @JvmStatic
    fun getAccessToken(): String = MTAccount.getAccessToken()

    /** The token the subscription requests carry; null when logged out. */
    @JvmStatic
    fun getUserIdAccessToken(): String? = if (MTAccount.isLogin()) MTAccount.getAccessToken() else null

    @JvmStatic
    fun getUid(): Long = MTAccount.getCurrentUid()

    /** Told how a login started by [login] ended. */
    open class OnLoginCallback {
        open fun onLoginSuccess() {}
        open fun onLoginFailed() {}
    }

    /** The callback of the login under way; a closing window clears it (null). */
    private var onLoginCallback: OnLoginCallback? = null
    private var loginListener: AccountEventListener? = null

    @JvmStatic
    fun setOnLoginCallback(callback: OnLoginCallback?) {
        onLoginCallback = callback
    }

    @JvmStatic
    fun setLoginCallback(callback: OnLoginCallback?) = setOnLoginCallback(callback)

    /**
     * Starts the account SDK's half-screen login; the callback set at that time hears the success
     * once the user logged in (or registered), the failure when the login pages closed without it.
     */
    @JvmStatic
    fun login(activity: Activity?, callback: OnLoginCallback?) {
        activity ?: return
        onLoginCallback = callback
        loginListener?.let { MTAccount.getAccountEventLiveData().removeObserver(it) }
        val listener = object : AccountEventListener() {
            /** The page that produced the login (the SDK's pages close the others) closes too. */
            private fun done(success: Boolean, page: Activity? = null) {
                page?.finish()
                MTAccount.getAccountEventLiveData().removeObserver(this)
                if (loginListener === this) loginListener = null
                val current = onLoginCallback
                onLoginCallback = null
                if (success) current?.onLoginSuccess() else current?.onLoginFailed()
            }

            override fun onLoginSuccess(event: AccountSdkLoginSuccessEvent) = done(true, event.activity)

            override fun onRegisterSuccess(event: AccountSdkRegisterEvent) = done(true, event.activity)

            override fun onActivityFinish(event: AccountSdkActivityFinishEvent) {
                if (!isLogin()) done(false)
            }
        }
        loginListener = listener
        MTAccount.getAccountEventLiveData().value = null
        MTAccount.getAccountEventLiveData().observeForever(listener)
        MTAccount.startLogin(activity, LoginBuilder(UI.HALF_SCREEN))
    }

    /** Logged in already: true at once. Else the login runs first and onResult hears how it ended. */
    @JvmStatic
    fun loginIfNeed(
        product: ProductListData.ListData?,
        stateCallback: MTSubXml.OnVipSubStateCallback?,
        activity: Activity?,
        onResult: (Boolean) -> Unit
    ) {
        if (isLogin()) {
            onResult(true)
            return
        }
        login(activity, object : OnLoginCallback() {
            override fun onLoginSuccess() = onResult(true)
            override fun onLoginFailed() = onResult(false)
        })
    }

    /** The logged-in user's avatar url; null when logged out. */
    @JvmStatic
    fun getAvatarUrl(): String? = if (isLogin()) MTAccount.getLoginUserBean()?.avatar else null

    /** The logged-in user's name; null when logged out. */
    @JvmStatic
    fun getUserName(): String? = if (isLogin()) MTAccount.getLoginUserBean()?.screenName else null

    @JvmStatic
    fun getAvatar(): String? = getAvatarUrl()

    @JvmStatic
    fun getNickname(): String? = getUserName()

    /** Logs in first where needed (the meidou window's form); onResult hears whether it ended logged in. */
    @JvmStatic
    fun login(
        product: ProductListData.ListData?,
        stateCallback: MTSubXml.OnVipSubStateCallback?,
        activity: Activity?,
        onResult: (Boolean) -> Unit
    ) = loginIfNeed(product, stateCallback, activity, onResult)
}
