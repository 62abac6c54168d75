/*
 * Base for login fragments that own a login view model and react to login events on the internal
 * account event bus. The view model is created lazily in the fragment's own scope, from the class
 * the subclass names. A listener is registered with InternalAccountEventLiveData from
 * onViewCreated until onDestroyView. It acts only while the host is a BaseAccountSdkActivity and
 * this fragment is on top of the account stack. It routes cancel, other-login and logoff events to
 * overridable hooks.
 */
package com.renvozo.library.account.activity.base

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.AccountActivityStackManager
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.fragment.AccountSdkBaseFragment
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.livedata.AccountEventListener
import com.renvozo.library.account.open.livedata.InternalAccountEventLiveData

abstract class BaseAccountLoginFragment<T : BaseLoginRegisterViewModel> : AccountSdkBaseFragment() {
    /**
     * 创建ViewModel
     */
    abstract fun getLoginViewModelClass(): Class<T>

    /** The page's layout; a page that inflates its own view in onCreateView reads none. */
    open fun getLayoutId(): Int = 0

    /** The login type of the page (as the router numbers them); 0 when it has none. */
    open fun getLoginType(): Int = 0

    /** Ends the login the page is part of. */
    fun closeLogin() {
        closeFragment()
    }

    val loginViewModel by lazy {
        // Scoped to this fragment, so each fragment instance gets its own view model of the class
        // the subclass returns.
        ViewModelProvider(this).get(getLoginViewModelClass())
    }

    /**
     * By default logs out the account the event carries; subclasses may replace this.
     */
    open fun onLoginCancel(loginSuccessBean: AccountSdkLoginSuccessBean) {
        loginViewModel.logout(loginSuccessBean)
    }

    /**
     * The default ignores the platform and logs out the same way as a cancel.
     */
    open fun onOtherLogin(platform: String, loginSuccessBean: AccountSdkLoginSuccessBean) {
        loginViewModel.logout(loginSuccessBean)
    }

    open fun onLogoff() {
    }

    private val eventListener = object : AccountEventListener() {
        override fun onLoginSuccessEvent(
            eventCode: Int,
            loginMethod: String,
            platform: String,
            loginSuccessBean: AccountSdkLoginSuccessBean
        ) {
            val activity = activity
            // Events that arrive while detached (activity is null) or under another host type are
            // dropped.
            if (activity !is BaseAccountSdkActivity) {
                return
            }

            // Several login fragments can be listening at once; only the one on top of the account
            // stack handles an event.
            if (!AccountActivityStackManager.isTopFragment(this@BaseAccountLoginFragment)) {
                return
            }

            // Event codes are compared with view ids; any other code is ignored.
            when (eventCode) {
                R.id.tv_cancel -> {
                    onLoginCancel(loginSuccessBean)
                }
                R.id.tv_login_other -> {
                    onOtherLogin(platform, loginSuccessBean)
                }
                R.id.tv_logoff -> {
                    // The subclass hook runs before MTAccount.handleLogoff receives the event's
                    // access and refresh tokens with their expiry values.
                    onLogoff()
                    MTAccount.handleLogoff(
                        activity,
                        loginSuccessBean.access_token,
                        loginSuccessBean.expires_at,
                        loginSuccessBean.refresh_token,
                        loginSuccessBean.refresh_expires_at
                    )
                }
            }
        }
    }

    /**
     * Subclasses that override this must call super, or the listener is never registered.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        InternalAccountEventLiveData.addListener(eventListener)
    }

    override fun onDestroyView() {
        // Removed here to pair with registration in onViewCreated, so events stop reaching a
        // fragment whose view is gone.
        InternalAccountEventLiveData.removeListener(eventListener)
        super.onDestroyView()
    }
}
