/*
 * Full-screen carrier quick login. start launches it with a LoginSession extra. setupWithSession
 * resolves the mobile operator, finishing the screen if there is none. It then stores the operator
 * in both view models, enables network monitoring until onDestroy, wires the back, help, SMS and
 * login controls, sends entry statistics and attaches the agreement and platform fragments. Quick
 * login goes through the policy check and fetches an operator token, then either logs in with it
 * or lets the view model handle the failure. Both paths receive onDialogItemClick, which routes to
 * SMS login.
 */
package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.AccountSdkContextWrapper
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.help.AccountSdkHelpCenterActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.screen.fragment.AccountPlatformExpandableFragment
import com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.AccountsdkLoginQuickActivityBinding
import com.renvozo.library.account.inner.LoginActionHandler
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.BaseToken
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.util.AccountLanauageUtil
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.util.MobileOperatorUtil
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.AccountSdkNewTopBar
import java.util.Locale

class AccountSdkLoginActivity : BaseAccountLoginActivity<AccountsdkLoginQuickActivityBinding, AccountQuickLoginViewModel>() {

    companion object {
        @JvmStatic
        fun start(context: Context, loginSession: LoginSession) {
            // The session travels as the "login_session" extra. FLAG_ACTIVITY_NEW_TASK is required
            // when starting an activity from a non-Activity context.
            context.startActivity(Intent(context, AccountSdkLoginActivity::class.java).apply {
                putExtra("login_session", loginSession)
                if (context !is Activity) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            })
        }

        /**
         * Top-bar back reports "back" and statistic C10A2L1S4. The system back key goes through
         * onBackPressed instead, which reports "key_back" and C10A2L1S5.
         */
        private fun onBackClick(activity: AccountSdkLoginActivity, operator: MobileOperator, view: View) {
            AccountAnalytics.reportFullScreenClick(
                ScreenName.QUICK, "back", activity.ruleViewModel.isAgreed(),
                MobileOperator.getStaticsOperatorName(operator)
            )
            AccountStatisApi.sendEventWithValue(
                SceneType.FULL_SCREEN,
                "10",
                "2",
                "C10A2L1S4",
                MobileOperator.getStaticsOperatorName(operator)
            )
            activity.finish()
        }

        private fun onHelpClick(activity: AccountSdkLoginActivity, operator: MobileOperator, view: View) {
            AccountAnalytics.reportFullScreenClick(
                ScreenName.QUICK, "help", activity.ruleViewModel.isAgreed(),
                MobileOperator.getStaticsOperatorName(operator)
            )
            // Opens the help center from the login entry, using the fixed values shown for the
            // phone arguments.
            AccountSdkHelpCenterActivity.startWithPhone(activity, AccountSdkHelpCenterActivity.FROM_LOGIN, "86", "")
        }

        /**
         * The click report is built on the view model's access page with element "phone". It then
         * goes through the same SMS switch used by the dialog callback.
         */
        private fun onSmsClick(activity: AccountSdkLoginActivity, operator: MobileOperator, view: View) {
            AccountAnalytics.reportAccountClick(
                activity.loginViewModel.getAccessPage().setElementName("phone")
                    .setAgree(activity.ruleViewModel.isAgreed()).setCarrierName(MobileOperator.getStaticsOperatorName(operator))
            )
            AccountStatisApi.sendEventWithValue(
                SceneType.FULL_SCREEN,
                "10",
                "2",
                "C10A2L1S3",
                MobileOperator.getStaticsOperatorName(operator)
            )
            activity.switchToSmsLogin()
        }

        /**
         * A non-null token goes to loginWithToken with the fixed null and false arguments shown. A
         * null token goes to handleTokenFailure. Both receive onDialogItemClick.
         */
        private fun onQuickLoginToken(activity: AccountSdkLoginActivity, operator: MobileOperator, token: BaseToken?) {
            when {
                token != null -> activity.loginViewModel.loginWithToken(activity, operator, token, null, false, activity.onDialogItemClick)
                else -> activity.loginViewModel.handleTokenFailure(activity, activity.onDialogItemClick)
            }
        }

        /**
         * The operator login runs only through the checkPolicy callback. The "login" report is
         * sent after the call regardless, with the agreement state at that moment.
         */
        private fun onLoginClick(activity: AccountSdkLoginActivity, operator: MobileOperator, view: View) {
            activity.ruleViewModel.checkPolicy(activity) {
                onOperatorLogin(activity, operator)
            }

            AccountAnalytics.reportFullScreenClick(
                ScreenName.QUICK, "login", activity.ruleViewModel.isAgreed(),
                MobileOperator.getStaticsOperatorName(operator)
            )
        }

        internal fun onOperatorLogin(activity: AccountSdkLoginActivity, operator: MobileOperator) {
            activity.quickLogin(operator)
        }

        /**
         * The entry point invoked by onDialogItemClick.
         */
        internal fun onSmsLoginRequested(activity: AccountSdkLoginActivity) {
            activity.switchToSmsLogin()
        }

        /**
         * Passes the same session on, so the SMS screen continues this login flow.
         */
        private fun launchSmsLogin(activity: AccountSdkLoginActivity) {
            AccountSdkLoginSmsActivity.start(activity, activity.loginSession)
        }
    }

    private fun getZhCnLocale(): Locale {
        AccountLanauageUtil.AccountLanuage.ZHCN.let {
            return Locale(it.lanCode, it.countryCode)
        }
    }

    override fun getResources(): Resources {
        // Resources are always resolved in simplified Chinese
        return super.getResources().also {
            // The configuration is changed in place only when the language is not ZHCN, so later
            // calls skip the update.
            if (it.configuration.locale.language != AccountLanauageUtil.AccountLanuage.ZHCN.lanCode) {
                it.updateConfiguration(
                    AccountSdkContextWrapper.createConfiguration(it, getZhCnLocale()),
                    it.displayMetrics
                )
            }
        }
    }

    override fun getStackType(): Int = 3

    override fun getLayoutId() = R.layout.accountsdk_login_quick_activity

    /**
     * The operator resolved here is captured by every click handler. onBackPressed reads it back
     * from loginViewModel instead.
     */
    override fun setupWithSession(loginSession: LoginSession) {
        val operator = MobileOperatorUtil.getMobileOperator(this)
        // The early return skips all view, monitoring and listener setup below.
        if (operator == null) {
            finish()
            return
        }
        dataBinding.quickLoginLayout.visibility = View.VISIBLE
        loginViewModel.setCurrentOperator(operator)
        ruleViewModel.operator = operator
        QuickLoginNetworkMonitor.setMonitoring(true)

        dataBinding.accountsdkLoginTopBar.setOnBackClickListener {
            onBackClick(this, operator, it)
        }

        // The help icon is set, and shown with a click handler, only when isHelpEnabled
        // is true.
        if (AccountSdkUiManager.isHelpEnabled()) {
            dataBinding.accountsdkLoginTopBar.setRightImageResource(
                AccountSdkUiManager.getHelpIconResId()
            ) {
                onHelpClick(this, operator, it)
            }
        }

        dataBinding.quickLoginButtons.btnSmsLogin.setOnClickListener {
            onSmsClick(this, operator, it)
        }
        dataBinding.quickLoginButtons.btnQuickLogin.setOnClickListener {
            onLoginClick(this, operator, it)
        }

        // The entry statistic carries the session's fromScene together with the operator name.
        AccountStatisApi.sendFullScreenStatisticWithValue(
            "10",
            loginSession.fromScene,
            "C10A1L1",
            MobileOperator.getStaticsOperatorName(operator)
        )
        AccountAnalytics.reportAccountView(
            accessPage.setAgree(ruleViewModel.isAgreed()).setCarrierName(MobileOperator.getStaticsOperatorName(operator))
        )

        // The agreement and platform fragments go into their own containers in separate
        // transactions. The agreement is added only when its container has none yet.
        if (supportFragmentManager.findFragmentById(R.id.fragment_agree_rule_content) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
                .commit()
        }
        // Unlike the agreement fragment, the platform fragment is replaced each time this runs,
        // with a new instance bound to the current session.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fly_platform_login, AccountPlatformExpandableFragment.newInstance(loginSession))
            .commit()
    }

    override fun onBackPressed() {
        // super runs first, then the back-key analytics and statistic are sent, using the operator
        // stored in loginViewModel.
        super.onBackPressed()
        AccountAnalytics.reportFullScreenClick(
            ScreenName.QUICK, "key_back", ruleViewModel.isAgreed(),
            MobileOperator.getStaticsOperatorName(loginViewModel.getCurrentOperator())
        )
        AccountStatisApi.sendEventWithValue(
            SceneType.FULL_SCREEN,
            "10",
            "2",
            "C10A2L1S5",
            MobileOperator.getStaticsOperatorName(loginViewModel.getCurrentOperator())
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Turns off the monitoring enabled in setupWithSession.
        QuickLoginNetworkMonitor.setMonitoring(false)
    }

    override fun getLoginViewModelClass(): Class<AccountQuickLoginViewModel> = AccountQuickLoginViewModel::class.java

    override fun getTopBar(): AccountSdkNewTopBar = dataBinding.accountsdkLoginTopBar

    override fun getBgImageView(): ImageView = dataBinding.ivSloganBg

    private fun quickLogin(operator: MobileOperator) {
        // Statistic C10A2L1S1 is sent before the token request. The request is tagged "full", and
        // each call adds a new observer.
        AccountStatisApi.sendEventWithValue(
            SceneType.FULL_SCREEN,
            "10",
            "2",
            "C10A2L1S1",
            MobileOperator.getStaticsOperatorName(operator)
        )

        loginViewModel.getQuickLoginToken(this, operator, "full").observe(this) {
            onQuickLoginToken(this@AccountSdkLoginActivity, operator, it)
        }
    }

    private fun switchToSmsLogin() {
        // LoginActionHandler receives the SMS platform together with the lambda that starts the
        // SMS activity.
        LoginActionHandler.handleAction(this, AccountSdkPlatform.SMS) {
            launchSmsLogin(this@AccountSdkLoginActivity)
        }
    }

    /**
     * A single stored lambda passed to the view model's login calls, so a dialog choice leads to
     * switchToSmsLogin.
     */
    private val onDialogItemClick: () -> Unit = {
        onSmsLoginRequested(this@AccountSdkLoginActivity)
    }
}
