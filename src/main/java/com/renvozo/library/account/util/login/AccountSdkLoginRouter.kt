/*
 * Decides which login page to open and opens it. The entry points, such as startLogin,
 * startAdLogin, routeLogin and loginWithoutSso, read the saved history account, the SSO account,
 * the quick login phone and the AccountSdkConfig switches. They then funnel into launchLoginScreen
 * with an integer page type, which shows that type as a half screen fragment or activity, or
 * starts the matching full screen activity. The LoginSession passed along is changed on the way
 * (quickPhone, email, reason, condition, onlyShowVip, isEnableSso), and those values are what the
 * opened page receives.
 */
package com.renvozo.library.account.util.login

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.renvozo.library.account.activity.login.AccountSdkLoginActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginEmailActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginPhoneActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginRecentActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginSmsActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginSsoActivity
import com.renvozo.library.account.activity.login.AccountSdkPlatformLoginActivity
import com.renvozo.library.account.activity.screen.AccountSdkAdLoginScreenActivity
import com.renvozo.library.account.activity.screen.AccountSdkLoginScreenActivity
import com.renvozo.library.account.activity.screen.fragment.OnFragmentTransaction
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkClientConfigs
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.db.AccountSdkConfig
import com.renvozo.library.account.open.AdLoginSession
import com.renvozo.library.account.open.DefaultLoginScene
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.AccountSdkJsonUtil
import com.renvozo.library.account.util.AccountSdkLog
import com.renvozo.library.account.util.AccountSdkPersistentHistoryUserUtil

/**
 * Login route control
 */
object AccountSdkLoginRouter {
    private fun log(msg: String) {
        AccountSdkLog.debug("AccountSdkLoginRouter: $msg")
    }

    /**
     * Start login, choosing the first page from the builder's default scene
     */
    @JvmStatic
    fun startLogin(context: Context, builder: LoginBuilder) {
        // The builder is turned into a log string only when debug logging is on.
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            log("login $builder")
        }
        // A new session is built from the builder, and every later routing step reads and writes
        // this one object.
        val loginSession = LoginSession(builder)
        when (builder.getDefaultLoginScene()) {
            DefaultLoginScene.SMS_LOGIN -> {
                goToSmsLogin(context, loginSession, null)
                return
            }
            DefaultLoginScene.PHONE -> {
                // The PHONE scene goes through routeWithHistory with quick preferred. It opens
                // quick login when the quick phone fits the recent user and the SMS page
                // otherwise, and never the platform page.
                loginWithHistory(context, loginSession, null, AccountSdkPersistentHistoryUserUtil.getRecentLoginUser())
                return
            }
            else -> {
                // Any other scene runs the full decision tree in routeLogin.
                routeLogin(context, loginSession, null)
                return
            }
        }
    }

    /**
     * Half screen ad login; the page type is chosen from SSO, device password and quick login state
     */
    @JvmStatic
    fun startAdLogin(context: Context, adLoginSession: AdLoginSession, requestCode: Int, isShowOneKeyRegisterTip: Boolean = false) {
        val quickPhone: String = AccountSdkLoginQuickUtil.getQuickLoginPhone(context)
        val persistentBean = AccountSdkPersistentHistoryUserUtil.getLastLoginUser()
        // Each branch is allowed only while requestCode is below its type, so a larger requestCode
        // skips earlier candidates. With requestCode 2, the SSO and device password pages are
        // passed over, and 3 is chosen when a quick phone exists, else 4. With requestCode 5 the
        // result is always 4.
        val accountSdkLoginScreenType = when {
            requestCode < 0 && AccountSdkLoginSsoUtil.getPrimaryBean() != null -> 0
            requestCode < 1 && AccountSdkConfig.isDeviceLoginEnabled() && !TextUtils.isEmpty(persistentBean?.devicePassword) -> 1
            requestCode < 3 && !TextUtils.isEmpty(quickPhone) -> 3
            else -> 4
        }

        // The SSO account is the same as the history account with a device password
        val finalType =
            if (accountSdkLoginScreenType == 0 && AccountSdkConfig.isDeviceLoginEnabled() && !TextUtils.isEmpty(persistentBean?.devicePassword) && AccountSdkLoginSsoUtil.getPrimaryUid() == persistentBean?.uid) {
                1
            } else {
                accountSdkLoginScreenType
            }

        // The page statistic is sent here only when the caller asks for the one key register tip.
        // This path does not go through launchLoginScreen, so that method sends no statistic of
        // its own here.
        if (isShowOneKeyRegisterTip) {
            AccountStatisApi.sendPageStatistic(
                "C0A0L1",
                finalType,
                SceneType.AD_HALF_SCREEN
            )
        }
        // A host that can take fragments gets the ad screen added in place. Any other context
        // starts the ad screen activity with the session.
        if (context is OnFragmentTransaction) {
            context.addFragment(AccountSdkAdLoginScreenActivity.createFragment(finalType))
        } else {
            AccountSdkAdLoginScreenActivity.start(context, adLoginSession, finalType)
        }
    }

    /**
     * Judgement and route the login method
     */
    @JvmStatic
    fun routeLogin(context: Context, loginSession: LoginSession, fragment: Fragment? = null) {
        // VIP only mode survives only if a VIP history user or a VIP SSO user exists. Otherwise it
        // is switched off on the session itself, so pages opened later from this session also stop
        // filtering to VIP.
        if (loginSession.onlyShowVip) {
            if (MTAccount.hasVipHistoryUser() || MTAccount.hasVipSsoUser()) {
                goToRecentLogin(context, fragment, loginSession)
                return
            } else {
                loginSession.onlyShowVip = false
            }
        }

        val persistentBean = AccountSdkPersistentHistoryUserUtil.getRecentLoginUser()
        val isPersistentDevicePasswordEmpty = TextUtils.isEmpty(persistentBean?.devicePassword)
        // The history account can sign in by itself only when it is marked for the recent list,
        // device login is enabled and it has a device password.
        val primaryCanLogin =
            (persistentBean?.isShowInRecent == true) && AccountSdkConfig.isDeviceLoginEnabled() && !isPersistentDevicePasswordEmpty

        val platformLockedLogin = AccountSdkConfig.isPlatformLoginLocked()
        val hasOtherLogins = MTAccount.hasOtherLogins()

        // Recent login page when the history account or VIP accounts can be shown
        if (!hasOtherLogins && !platformLockedLogin) {
            // The recent page needs both SSO and history enabled on the session, plus either the
            // history account above or at least one VIP SSO bean.
            if (loginSession.isEnableSso) {
                if (loginSession.isEnableHistory) {
                    if (primaryCanLogin || AccountSdkLoginSsoUtil.getVipBeans(false).isNotEmpty()) {
                        goToRecentLogin(context, fragment, loginSession)
                        return
                    }
                }
            }
        }

        if (loginSession.isEnableSso) {
            if (AccountSdkLoginSsoUtil.getPrimaryBean() != null) {
                // SSO is skipped only when the history account can log in by itself and has the
                // same uid as the SSO primary. In that case routing falls through to the history
                // account handling below.
                if (!primaryCanLogin || AccountSdkLoginSsoUtil.getPrimaryUid() != persistentBean?.uid) {
                    goToSsoLogin(context, loginSession)
                    return
                }
            }
        }

        // Past the null check below this is always true; only on the null branch is it false.
        val isLockHaveHistory: Boolean = persistentBean != null

        // No history account: platform login when locked, otherwise quick, SMS or platform login
        if (persistentBean == null) {
            if (platformLockedLogin) {
                // Here isLockHaveHistory is false, so a locked platform gives reason "1" or "3"
                // depending on the history switch.
                setReasonAndCondition(loginSession, platformLockedLogin, isLockHaveHistory, !isPersistentDevicePasswordEmpty, false)
                startLoginWithReason(context, loginSession, fragment)
            } else {
                // Without history, the SMS default setting decides whether a failed quick phone
                // match falls back to the SMS page or to the platform page with a reason.
                routeWithHistory(context, loginSession, fragment, persistentBean, AccountSdkConfig.isSmsLoginDefault())
            }
            return
        }

        val phone: String? = persistentBean.phone
        val email: String? = persistentBean.email
        val platform: String? = persistentBean.platform

        // The history email is stored on the session before any branch, so whichever page opens
        // next receives it.
        loginSession.email = email
        val clientConfigs: AccountSdkClientConfigs? = MTAccount.getClientConfigs()

        //  Directly jump to email login
        if (AccountSdkPlatform.EMAIL.value == platform) {
            goToEmailLogin(context, loginSession)
            return
        }

        // Currently logged in third party
        if (AccountSdkPlatform.isThirdLogin(platform, clientConfigs)) {
            // A third party history account goes to the platform page with a reason only if the
            // session enables SSO or history. It also needs other logins to exist, the platform to
            // be locked, or silent login to have a device password to use. Otherwise the quick,
            // SMS or platform choice in routeWithHistory applies.
            if ((hasOtherLogins || platformLockedLogin ||
                AccountSdkConfig.isSilentLoginEnabled() && !isPersistentDevicePasswordEmpty)
                && (loginSession.isEnableSso || loginSession.isEnableHistory)
            ) {
                setReasonAndCondition(loginSession, platformLockedLogin, isLockHaveHistory, !isPersistentDevicePasswordEmpty, true)
                startLoginWithReason(context, loginSession, fragment)
            } else {
                routeWithHistory(context, loginSession, fragment, persistentBean, AccountSdkConfig.isSmsLoginDefault())
            }
            return
        }

        //  Currently logged in with mobile phone number
        if (!phone.isNullOrEmpty()) {
            val quickPhone: String = AccountSdkLoginQuickUtil.getQuickLoginPhone(context)
            // With a current phone on the session, quick login is offered only when isSamePhone
            // says the quick phone does not match it. Without a current phone, it is offered only
            // when isSamePhone matches the quick phone to the history phone. Every other case,
            // including an empty quick phone, opens the SMS page.
            if (quickPhone.isNotEmpty() && (
                        if (!loginSession.currentPhone.isNullOrEmpty()) !AccountSdkLoginQuickUtil.isSamePhone(
                            quickPhone,
                            loginSession.currentPhone
                        ) else AccountSdkLoginQuickUtil.isSamePhone(
                            quickPhone,
                            phone
                        )
                        )
            ) {
                loginSession.quickPhone = quickPhone
                goToLoginActivity(context, loginSession, fragment)
            } else {
                goToSmsLogin(context, loginSession, fragment)
            }
            return
        }

        // Currently logged in with email
        if (!email.isNullOrEmpty() || MTAccount.hasOtherLogins()) {
            goToEmailLogin(context, loginSession)
            return
        }

        // Neither phone nor email in the history account
        if (platformLockedLogin) {
            setReasonAndCondition(loginSession, platformLockedLogin, isLockHaveHistory, !isPersistentDevicePasswordEmpty, false)
            startLoginWithReason(context, loginSession, fragment)
        } else {
            routeWithHistory(context, loginSession, fragment, persistentBean, AccountSdkConfig.isSmsLoginDefault())
        }
    }

    /**
     * Writes a reason code, and sometimes a JSON condition, onto the session for the platform
     * page. Both fields are always overwritten: reason always ends non-null, and condition is
     * non-null only together with reason "0".
     */
    private fun setReasonAndCondition(
        loginSession: LoginSession,
        platformLockedLogin: Boolean,
        isLockHaveHistory: Boolean,
        isPersistentDevicePasswordNotEmpty: Boolean,
        isThirdLogined: Boolean
    ) {
        var reason: String? = null
        var condition: String? = null
        val loginHistoryEnable = AccountSdkConfig.isLoginHistoryEnabled()
        // preferredPhone is read only in the unlocked branch, where it is always true.
        val preferredPhone = !platformLockedLogin

        if (platformLockedLogin) {
            reason = if (loginHistoryEnable) {
                if (isLockHaveHistory) "2" else "1"
            } else {
                "3"
            }
        } else {
            val status: MutableMap<String, Any> = mapOf(
                Pair("preferredPhone", preferredPhone),
                Pair("loginHistoryEnable", loginHistoryEnable),
                Pair("lockHaveHistory", isLockHaveHistory),
                Pair("isThirdLogined", isThirdLogined),
                Pair("devicePassword", isPersistentDevicePasswordNotEmpty),
                Pair("silentLoginStatus", AccountSdkConfig.isSilentLoginEnabled())
            ) as MutableMap<String, Any>

            // Example: unlocked, history switch on, history present, device password present and
            // silent login off gives reason "4" and no condition. With silent login on, the same
            // inputs give "0" with the status JSON.
            if (loginHistoryEnable && isLockHaveHistory) {
                if (isPersistentDevicePasswordNotEmpty) {
                    if (AccountSdkConfig.isSilentLoginEnabled()) {
                        condition = AccountSdkJsonUtil.toJson(status)
                        reason = "0"
                    } else {
                        reason = "4"
                    }
                } else {
                    reason = "5"
                }
            } else if (!AccountSdkConfig.isSmsLoginDefault()) {
                // Without usable history, the status JSON goes out with "0" when SMS is not the
                // default. When SMS is the default, reason "6" is set alone.
                condition = AccountSdkJsonUtil.toJson(status)
                reason = "0"
            } else {
                reason = "6"
            }
        }
        loginSession.reason = reason
        loginSession.condition = condition
    }

    /**
     * A public entry that always prefers quick login over the platform page, so a failed quick
     * match ends on the SMS page.
     */
    fun loginWithHistory(context: Context, loginSession: LoginSession, fragment: Fragment?, historyBean: AccountSdkUserHistoryBean? = null) {
        routeWithHistory(context, loginSession, fragment, historyBean, true)
    }

    /**
     * With preferQuick false, the no-match case goes to the platform page with a freshly computed
     * reason instead of to SMS.
     */
    private fun routeWithHistory(context: Context, loginSession: LoginSession, fragment: Fragment?, historyBean: AccountSdkUserHistoryBean?, preferQuick: Boolean) {
        val phoneExtra = loginSession.phoneExtra
        val quickPhone: String = AccountSdkLoginQuickUtil.getQuickLoginPhone(context)
        val isQuickEmpty = TextUtils.isEmpty(quickPhone)
        if (!isQuickEmpty) {
            // The number compared with the quick phone comes from the session phone extra first,
            // then the history phone, then the quick phone itself. With neither of the first two
            // present, the quick phone is compared against itself.
            val recentPhone = when {
                !phoneExtra?.phoneNumber.isNullOrEmpty() -> phoneExtra!!.phoneNumber
                !historyBean?.phone.isNullOrEmpty() -> historyBean!!.phone
                else -> quickPhone
            }
            // Only a match per isSamePhoneExcept stores the quick phone on the session before
            // opening quick login. Otherwise the session's quickPhone is left as it was.
            if (AccountSdkLoginQuickUtil.isSamePhoneExcept(quickPhone, recentPhone, loginSession.currentPhone)) {
                loginSession.quickPhone = quickPhone
                goToLoginActivity(context, loginSession, fragment)
                return
            }
        }

        if (preferQuick) {
            // Jump to SMS login if the quick login number can't be used
            goToSmsLogin(context, loginSession, fragment)
        } else {
            val platformLockedLogin = AccountSdkConfig.isPlatformLoginLocked()
            // The reason inputs are rebuilt here from historyBean rather than taken from
            // routeLogin's values. A null bean therefore counts as no history and no device
            // password.
            val isLockHaveHistory = historyBean != null
            setReasonAndCondition(
                loginSession, platformLockedLogin, isLockHaveHistory, !historyBean?.devicePassword.isNullOrEmpty(),
                AccountSdkPlatform.isThirdLogin(historyBean?.platform, MTAccount.getClientConfigs())
            )
            startLoginWithReason(context, loginSession, fragment)
        }
    }

    /**
     * One click login, falling back to SMS or platform login without a quick login number
     */
    @JvmStatic
    fun loginWithQuickPhone(context: Context, fragment: Fragment?, loginSession: LoginSession) {
        // Type 3 is quick login. It drops to 4, the SMS page, only when there is no quick phone
        // and SMS is the default. With a non-SMS default and no quick phone, it goes straight to
        // the platform page with whatever reason the session holds.
        var quickLoginType = 3
        if (!TextUtils.isEmpty(AccountSdkLoginQuickUtil.getQuickLoginPhone(context))) {
            loginSession.quickPhone = AccountSdkLoginQuickUtil.getQuickLoginPhone(context)
        } else {
            if (!AccountSdkConfig.isSmsLoginDefault()) {
                startLoginWithReason(context, loginSession, fragment)
                return
            }
            quickLoginType = 4
        }
        launchLoginScreen(context, quickLoginType, fragment, loginSession)
    }

    /**
     * Phone number login
     */
    fun goToPhoneLogin(context: Context, loginSession: LoginSession) {
        AccountSdkLoginPhoneActivity.start(context, loginSession)
    }

    /**
     * Email login
     */
    fun goToEmailLogin(context: Context, loginSession: LoginSession) {
        AccountSdkLoginEmailActivity.start(context, loginSession)
    }

    /**
     * Quick login
     */
    private fun goToLoginActivity(context: Context, loginSession: LoginSession, fragment: Fragment?) {
        launchLoginScreen(context, 3, fragment, loginSession)
    }

    /**
     * SMS
     */
    private fun goToSmsLogin(context: Context, loginSession: LoginSession, fragment: Fragment?) {
        launchLoginScreen(context, 4, fragment, loginSession)
    }

    /**
     * Login without SSO
     */
    @JvmStatic
    fun loginWithoutSso(context: Context, fragment: Fragment?, loginSession: LoginSession) {
        // Both flags are cleared on the session before rerouting, so neither the VIP only shortcut
        // nor any SSO or recent page can be chosen. Pages opened later from this session also keep
        // them off.
        loginSession.isEnableSso = false
        loginSession.onlyShowVip = false
        routeLogin(context, loginSession, fragment)
    }

    /**
     * Go to SSO login
     */
    private fun goToSsoLogin(context: Context, loginSession: LoginSession) {
        // The SSO page is always opened without a fragment.
        launchLoginScreen(context, 0, null, loginSession)
    }

    /**
     * Go to recent login
     */
    private fun goToRecentLogin(context: Context, fragment: Fragment?, loginSession: LoginSession) {
        launchLoginScreen(context, 14, fragment, loginSession)
    }

    /**
     * Platform login with the session's reason
     */
    fun startLoginWithReason(context: Context, loginSession: LoginSession, fragment: Fragment?) {
        // A reason already written by setReasonAndCondition is kept, and the platform page always
        // opens with a non-empty reason.
        if (loginSession.reason.isNullOrEmpty()) {
            // Default reason when none was set
            loginSession.reason = "6"
        }
        launchLoginScreen(context, 2, fragment, loginSession)
    }

    /**
     * Login screen：half-screen and full-screen
     */
    @JvmStatic
    fun launchLoginScreen(context: Context, loginType: Int, fragment: Fragment?, loginSession: LoginSession) {
        val ui = loginSession.ui
        // The page statistic goes out on each launch while firstEnterLogin is set. Nothing in this
        // object clears the flag.
        if (loginSession.firstEnterLogin) {
            AccountStatisApi.sendPageStatistic(
                "C0A0L1",
                loginType,
                if (ui == UI.HALF_SCREEN) SceneType.HALF_SCREEN else SceneType.FULL_SCREEN
            )
        }
        if (ui == UI.HALF_SCREEN) {
            // Inside an open half screen activity, the page is swapped in place as a fragment.
            // From any other context, a new half screen activity is started with the type.
            if (context is AccountSdkLoginScreenActivity) {
                context.showLoginFragment(loginType, fragment, loginSession)
            } else {
                AccountSdkLoginScreenActivity.start(context, loginSession, loginType)
            }
        } else {
            // Full screen maps 0 to the SSO activity, 14 to recent, 2 to platform, 3 to quick and
            // 4 to SMS. Any other type starts nothing.
            when (loginType) {
                0 -> {
                    AccountSdkLoginSsoActivity.start(context, loginSession)
                }
                14 -> {
                    AccountSdkLoginRecentActivity.start(context, loginSession)
                }
                2 -> {
                    AccountSdkPlatformLoginActivity.start(context, loginSession)
                }
                3 -> {
                    AccountSdkLoginActivity.start(context, loginSession)
                }
                4 -> {
                    AccountSdkLoginSmsActivity.start(context, loginSession)
                }
            }
        }
    }
}
