/*
 * Runs SMS login as two screens that take turns in one fragment container: a phone-number input
 * fragment and a code-verify fragment. setupWithSession wires the view model. Each bean emitted on
 * verifyPhoneLiveData swaps in the verify screen, and bindFailLiveData swaps the input screen
 * back. Back presses go first to the current fragment through OnKeyDownHandler. If the fragment
 * does not use them, they are reported, and the activity then either returns to input or closes.
 * The default view model factory hands out AccountSdkSmsLoginViewModel whenever
 * AccountSdkSmsViewModel is asked for.
 */
package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.help.AccountSdkHelpCenterActivity
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsVerifyFragment
import com.renvozo.library.account.activity.screen.fragment.OnKeyDownHandler
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsLoginViewModel
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsViewModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.AccountsdkLoginSmsActivityBinding
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.util.login.LoginSession

/**
 * 短信登陆Activity
 */
class AccountSdkLoginSmsActivity :
        BaseAccountLoginActivity<AccountsdkLoginSmsActivityBinding, AccountSdkSmsViewModel>() {
    /**
     * The session travels under the "login_session" extra. FLAG_ACTIVITY_NEW_TASK is added only
     * for a non-Activity context, because Android needs a new task to start an activity from one.
     */
    companion object {
        @JvmStatic
        fun start(context: Context, loginSession: LoginSession) {
            val intent = Intent(context, AccountSdkLoginSmsActivity::class.java)
            intent.putExtra("login_session", loginSession)
            if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.accountsdk_login_sms_activity
    override fun getLoginViewModelClass() = AccountSdkSmsViewModel::class.java
    override fun getStackType(): Int {
        return 4
    }

    override fun getBgImageView(): ImageView {
        return binding.ivSloganBg
    }

    /**
     * The top-bar title is set only when this is not the first page. The login view model gets the
     * session, the shared ruleViewModel and isEnabled = false before any observer or fragment is
     * set up.
     */
    override fun setupWithSession(loginSession: LoginSession) {
        if (!accessPage.isFirstPage) {
            binding.accountsdkLoginTopBar.setTitle(com.renvozo.library.account.R.string.account_title_sms_login)
        }

        loginViewModel.loginWithSession(this, loginSession)
        loginViewModel.ruleViewModel = ruleViewModel
        loginViewModel.isEnabled = false
        // The bean only selects the verify branch of switchFragment. It is not passed to the
        // fragment.
        loginViewModel.verifyPhoneLiveData.observe(this, Observer {
            switchFragment(it)
        })

        loginViewModel.bindFailLiveData.observe(this, Observer {
            switchFragment(null)
        })
        AccountStatisApi.sendFullScreenStatistic(
            "4",
            loginSession.fromScene,
            "C4A1L1"
        )

        // The top-bar back sends a null event, so handleBackKey reports it as "back". If the
        // fragment does not take it, the activity finishes directly, even from the verify screen,
        // without going through onBackPressed.
        binding.accountsdkLoginTopBar.setOnBackClickListener {
            if (!handleBackKey(KeyEvent.KEYCODE_BACK, null)) {
                finish()
            }
        }

        if (AccountSdkUiManager.isHelpEnabled()) {
            binding.accountsdkLoginTopBar.setRightImageResource(AccountSdkUiManager.getHelpIconRes()) {
                // The help click is reported against whichever screen is in the container. The
                // help center opens with area code "86" and an empty number when phoneExtra is
                // null.
                if (isInputFragmentShown()) {
                    AccountAnalytics.reportFullScreenClick(ScreenName.SMS, "help", ruleViewModel.isAgreed())
                } else {
                    AccountAnalytics.reportFullScreenClick(ScreenName.SMS_VERIFY, "help")
                }
                AccountSdkHelpCenterActivity.startWithPhone(
                    this,
                    2,
                    loginViewModel.phoneExtra?.areaCode ?: "86",
                    loginViewModel.phoneExtra?.phoneNumber ?: ""
                )
            }
        }
        // The input screen is always the starting screen.
        switchFragment(null)

        AccountAnalytics.reportAccountView(
            accessPage.setAgree(ruleViewModel.isAgreed())
        )
    }

    /**
     * A null bean shows the input screen and a non-null bean shows the verify screen. Both
     * branches use replace on the same container, so only one screen is present at a time.
     */
    private fun switchFragment(bean: AccountSdkVerifyPhoneDataBean?) {
        val transaction = supportFragmentManager.beginTransaction()

        // popBackStackImmediate runs before the replace so that a verify entry left on the back
        // stack is dropped. Without it, a later back could bring the old verify screen back over
        // the new input screen.
        if (bean == null) {
            //输入界面
            supportFragmentManager.popBackStackImmediate()
            val fragment = NewAccountSdkSmsInputFragment.newInstance()
            transaction.replace(R.id.fragment_content, fragment)
            if (accessPage.isFirstPage) {
                binding.ivSloganBg.visibility = View.VISIBLE //显示背景图
                binding.sloganView.visibility = View.VISIBLE
                binding.accountsdkLoginTopBar.setLeftImageResource(AccountSdkUiManager.getLeftCloseIconRes())
            }

            // The help icon is shown or hidden only when shouldInterceptBack is false.
            if (!shouldInterceptBack()) {
                binding.accountsdkLoginTopBar.showRightImage()
            }
        } else {
            if (accessPage.isFirstPage) {
                binding.ivSloganBg.visibility = View.GONE
                binding.sloganView.visibility = View.GONE
                binding.accountsdkLoginTopBar.setLeftImageResource(AccountSdkUiManager.getLeftBackIconRes())
            }
            if (!shouldInterceptBack()) {
                binding.accountsdkLoginTopBar.hideRightImage()
            }
            // Any hint left from the input screen is cleared before the verify screen appears.
            loginViewModel.hintLiveData.value = ""
            //验证界面
            val fragment = NewAccountSdkSmsVerifyFragment.newInstance()
            AccountAnalytics.reportAccountView(
                AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.SMS_VERIFY)
            )
            AccountStatisApi.sendFullScreenStatistic(
                "4",
                loginSession.fromScene,
                "C4A1L2"
            )

            transaction.replace(R.id.fragment_content, fragment)
            // The verify screen goes on the back stack, and the input-branch pop removes it again.
            transaction.addToBackStack(null)
        }

        // commit is asynchronous. findFragmentById, and so isInputFragmentShown, can still return
        // the previous fragment until the transaction runs.
        transaction.commit()
    }

    /**
     * The back key is always consumed (true), whether the fragment, handleBackKey or onBackPressed
     * dealt with it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!handleBackKey(keyCode, event)) {
                onBackPressed()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 处理返回键事件
     *
     * @param event
     * @return 返回：true 已处理；false 未处理
     */
    private fun handleBackKey(keyCode: Int, event: KeyEvent?): Boolean {
        ((supportFragmentManager.findFragmentById(R.id.fragment_content) as? OnKeyDownHandler)?.onKeyDown(
            keyCode,
            event
        ) ?: false).apply {

            // The type is worked out only when the fragment did not consume the key. For example,
            // a null event from the top bar or a downTime of 0 gives "back", while a real key
            // event with a non-zero downTime gives "key_back".
            if (!this) {
                val type =
                    if (null == event || event.downTime == 0L) "back" else "key_back"
                if (isInputFragmentShown()) {
                    AccountStatisApi.sendEvent(
                        SceneType.FULL_SCREEN,
                        "4",
                        "2",
                        "C4A2L1S5"
                    )
                    AccountAnalytics.reportFullScreenClick(ScreenName.SMS, type, ruleViewModel.isAgreed())
                } else {
                    // Leaving the verify screen returns to input, so on the first page the slogan
                    // background and close icon are restored here ahead of that switch.
                    if ((!isInputFragmentShown()) && accessPage.isFirstPage) {
                        binding.ivSloganBg.visibility = View.VISIBLE //显示背景图
                        binding.sloganView.visibility = View.VISIBLE
                        binding.accountsdkLoginTopBar.setLeftImageResource(AccountSdkUiManager.getLeftCloseIconRes())
                    }

                    AccountAnalytics.reportFullScreenClick(ScreenName.SMS_VERIFY, type)
                }
            }
            // The fragment's own result is returned, so callers finish or switch only when it is
            // false.
            return this
        }
    }

    /**
     * From the input screen the default behaviour applies. From the verify screen,
     * switchFragment(null) pops the back stack and puts in a fresh input fragment instead.
     */
    override fun onBackPressed() {
        if (isInputFragmentShown()) {
            super.onBackPressed()
        } else {
            switchFragment(null)
        }
    }

    /**
     * 输入界面是否仍显示在当前屏幕上
     *
     * @return true，是；false 已经进到后续界面
     */
    private fun isInputFragmentShown(): Boolean {
        return supportFragmentManager.findFragmentById(R.id.fragment_content) is NewAccountSdkSmsInputFragment
    }

    /**
     * Every other class goes to the normal AndroidViewModelFactory unchanged. The cast relies on
     * AccountSdkSmsLoginViewModel being usable where AccountSdkSmsViewModel is expected.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.AndroidViewModelFactory(application) {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val realModelClass: Class<*> =
                        if (modelClass == AccountSdkSmsViewModel::class.java) AccountSdkSmsLoginViewModel::class.java else modelClass
                return super.create(realModelClass as Class<T>)
            }
        }
    }
}
