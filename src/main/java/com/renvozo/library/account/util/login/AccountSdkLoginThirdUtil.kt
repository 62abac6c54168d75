package com.renvozo.library.account.util.login

import android.app.Activity
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.common.enums.SceneType

/**
 * The end of a third-party, SSO or silent login.
 */
object AccountSdkLoginThirdUtil {

    /** Whether the logged-in user has a phone bound. */
    @JvmStatic
    fun hasPhone(loginSuccessBean: AccountSdkLoginSuccessBean?): Boolean =
        !loginSuccessBean?.user?.phone.isNullOrEmpty()

    /** Reports the login and completes it as any login. */
    @JvmStatic
    fun handleLoginSuccess(
        activity: Activity,
        dataExtra: String?,
        sceneType: SceneType,
        screenName: ScreenName,
        loginMethod: String,
        platform: String,
        loginSuccessBean: AccountSdkLoginSuccessBean
    ) {
        AccountAnalytics.reportLoginSuccess(sceneType, screenName, loginMethod, platform, loginSuccessBean)
        AccountSdkLoginSuccessUtil.loginSuccessAction(activity, platform, loginSuccessBean, dataExtra, true)
    }
}
