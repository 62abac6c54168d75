/*
 * Base login page that lazily builds a view model of a subclass-chosen type and forwards activity
 * results to the platform login listener registered with MTAccount, which does nothing when no
 * listener is set.
 */
package com.renvozo.library.account.activity.login

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.open.MTAccount

abstract class AccountSdkLoginBaseActivity<T : BaseLoginRegisterViewModel> : BaseAccountLoginRegisterActivity() {

    /**
     * Lazy, so the provider is created on first access, once the subclass can answer
     * getLoginViewModelClass; the instance is scoped to this activity and kept across
     * configuration changes.
     */
    val loginViewModel by lazy {
        ViewModelProvider(this)[getLoginViewModelClass()]
    }

    abstract fun getLoginViewModelClass(): Class<T>

    /** The page itself, as the context its dialogs and texts use. */
    fun getContext(): android.content.Context = this

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val accountCallback = MTAccount.getPlatformLoginListener()
        // 9001: Google 登录的回调
        if (requestCode == 9001) {
            // For request code 9001 the listener gets the Google platform and the raw data, with
            // resultCode replaced by 0.
            accountCallback?.onPlatformLoginResult(
                this,
                null,
                AccountSdkPlatform.GOOGLE,
                0,
                data
            )
        } else {
            // Every other request code goes unchanged to the listener's own onActivityResult.
            accountCallback?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
