package com.renvozo.library.account.inner

import android.app.Activity
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkLog

/**
 * Runs a login page's switch to another way of logging in; a way the host disabled is not
 * opened.
 */
object LoginActionHandler {
    @JvmStatic
    fun handleAction(activity: Activity, platform: AccountSdkPlatform, action: () -> Unit) {
        if (activity.isFinishing || MTAccount.getDisabledPlatforms().contains(platform)) {
            return
        }
        AccountSdkLog.debug("LoginActionHandler -> ${platform.value}")
        action()
    }
}
