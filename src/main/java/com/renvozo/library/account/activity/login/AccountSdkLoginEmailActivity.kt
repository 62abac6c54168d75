/*
 * Drives the full-screen email-and-password login page. setupWithSession wires the top bar,
 * prefilled email, password limits, register and login buttons and the agreement and platform
 * fragments. Two text watchers keep trimmed copies of both inputs in fields and enable the login
 * button only while both are non-empty. A login click checks the email, then the password, then
 * the policy, and only then calls the view model's login. The companion start launches this page
 * with a cloned session.
 */
package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.help.AccountSdkHelpCenterActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.screen.fragment.AccountPlatformExpandableFragment
import com.renvozo.library.account.activity.viewmodel.AccountEmailLoginViewModel
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.AccountsdkLoginEmailActivityBinding
import com.renvozo.library.account.db.AccountSdkConfig
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.AccountSdkLog
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.util.login.AccountSdkLoginUIUtil
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.AccountSdkMaxTextLengthFilter
import com.renvozo.library.account.widget.AccountSdkNewTopBar
import com.renvozo.library.account.widget.AccountSloganView

/**
 * 登录页
 */
class AccountSdkLoginEmailActivity :
    BaseAccountLoginActivity<AccountsdkLoginEmailActivityBinding, AccountEmailLoginViewModel>(),
    View.OnClickListener {

    /**
     * Last non-null focus seen by getCurrentFocus, returned when nothing is focused.
     */
    private var lastFocusedView: View? = null

    /**
     * Trimmed copies of the two inputs, written only by the text watchers and read by the help
     * button and onClick.
     */
    private var password: String = ""
    private var email: String = ""

    override fun getLayoutId(): Int {
        return R.layout.accountsdk_login_email_activity
    }

    override fun getTopBar(): AccountSdkNewTopBar = dataBinding.accountsdkLoginTopBar

    override fun getSloganView(): AccountSloganView = dataBinding.accountSloganView

    override fun getBgImageView(): ImageView = dataBinding.ivSloganBg

    override fun getStackType(): Int {
        return 0
    }

    override fun getFinishEventCode() = 7

    override fun getLoginViewModelClass() = AccountEmailLoginViewModel::class.java

    override fun setupWithSession(loginSession: LoginSession) {
        // Screenshots and screen recording are blocked only when the debug level is NONE, so with
        // logging on the page can still be captured.
        if (AccountSdkLog.getDebugLevel() == AccountSdkLog.DebugLevel.NONE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        if (!accessPage.isFirstPage) {
            dataBinding.accountsdkLoginTopBar.setTitle(R.string.account_title_email_login)
        }

        // The watchers are added before the email is prefilled at the setText below, so that
        // prefill already sets the email field and the button state.
        setupTextWatchers()

        AccountStatisApi.sendFullScreenStatistic("9", loginSession.fromScene, "C9A1L1")
        dataBinding.etLoginEmail.setText(loginSession.email)
        // Puts the cursor after the prefilled email; the !! assumes the text is non-null.
        dataBinding.etLoginEmail.setSelection(dataBinding.etLoginEmail.text!!.length)
        // Caps the password input at 16 characters through the SDK filter.
        dataBinding.etLoginPassword.filters = arrayOf<InputFilter>(AccountSdkMaxTextLengthFilter(this, 16, true))
        dataBinding.etLoginPassword.transformationMethod = PasswordTransformationMethod()

        dataBinding.etLoginPassword.post {
            if (dataBinding.etLoginEmail.text!!.length > 0) {
                dataBinding.etLoginPassword.requestFocus()
            }
        }

        dataBinding.accountsdkLoginTopBar.setOnBackClickListener {
            AccountAnalytics.reportFullScreenClick(
                ScreenName.EMAIL,
                "back",
                ruleViewModel.isAgreed()
            )

            AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "9", "2", "C9A2L1S3")
            finish()
        }

        // The help icon is added only when help is enabled, and it passes the current trimmed
        // email to the help center.
        if (AccountSdkUiManager.isHelpEnabled()) {
            dataBinding.accountsdkLoginTopBar.setRightImageResource(AccountSdkUiManager.getHelpIconRes()) {
                hideKeyboard()

                AccountAnalytics.reportFullScreenClick(ScreenName.EMAIL, "help", ruleViewModel.isAgreed())
                AccountSdkHelpCenterActivity.start(this, 6, email)
            }
        }

        dataBinding.cbPasswordVisible.setOnCheckedChangeListener { _, isChecked ->
            AccountSdkLoginUIUtil.setPasswordVisible(this, isChecked, dataBinding.etLoginPassword)
        }

        dataBinding.btnRegister.setOnClickListener {
            //点击注册
            AccountSdkRegisterEmailActivity.start(it.context, loginSession)
        }
        dataBinding.btnLoginEmail.setOnClickListener(this)

        AccountAnalytics.reportAccountView(accessPage.setAgree(ruleViewModel.isAgreed()))

        // Adding only when the container is empty avoids a second copy after recreation, when the
        // fragment manager restores the first one.
        if (supportFragmentManager.findFragmentById(R.id.fragment_agree_rule_content) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment()).commit()
        }
        if (AccountSdkConfig.isShowPlatformLogin()) {
            // replace rather than add, so a restored platform fragment is swapped out instead of
            // stacked.
            supportFragmentManager.beginTransaction().replace(R.id.fly_platform_login, AccountPlatformExpandableFragment.newInstance(loginSession)).commit()
        }

        setupTextWatchers()
    }


    fun setupTextWatchers() {
        dataBinding.etLoginEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                email = dataBinding.etLoginEmail.text.toString().trim { it <= ' ' }
                // Emptying the email also wipes the password, and that setText runs the password
                // watcher, which recomputes the button state.
                if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                    dataBinding.etLoginPassword.setText("")
                }

                // The button is enabled only when both trimmed values are non-empty; an email of "
                // " counts as empty.
                val enableStatus = !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)
                AccountSdkLoginUIUtil.setLoginButtonEnabled(enableStatus, dataBinding.btnLoginEmail)
            }
        })

        dataBinding.etLoginPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The password is trimmed the same way, so leading and trailing spaces are not
                // part of what login receives.
                password = dataBinding.etLoginPassword.text.toString().trim { it <= ' ' }
                val enableStatus = !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)
                AccountSdkLoginUIUtil.setLoginButtonEnabled(enableStatus, dataBinding.btnLoginEmail)
            }
        })
    }

    /**
     * 获得的焦点为空时，返回并且保留上一次的焦点
     */
    override fun getCurrentFocus(): View? {
        // apply records each non-null focus; when the real focus is null, the last recorded view
        // is returned, even if it no longer holds focus.
        return super.getCurrentFocus()?.apply { lastFocusedView = this } ?: lastFocusedView
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_login_email -> {
                hideKeyboard()
                AccountAnalytics.reportFullScreenClick(
                    ScreenName.EMAIL,
                    "login",
                    ruleViewModel.isAgreed()
                )
                AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "9", "2", "C9A2L1S1")

                // Checks run in order: email, then password, then the policy, and login is only
                // reached from the checkPolicy callback.
                if (AccountSdkLoginUIUtil.checkEmail(this, email)) {
                    if (AccountSdkLoginUIUtil.checkPassword(this, password, true)) {
                        ruleViewModel.checkPolicy(this) {
                            loginViewModel.login(
                                this,
                                email,
                                password,
                                null,
                                false
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // super runs first, so the click reports are sent after the normal back handling.
        super.onBackPressed()

        AccountAnalytics.reportFullScreenClick(ScreenName.EMAIL, "key_back", ruleViewModel.isAgreed())
        AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "9", "2", "C9A2L1S3")
    }

    companion object {
        @JvmStatic
        fun start(context: Context, loginSession: LoginSession) {
            // The intent carries the session cloned with UI.FULL_SCREEN under the "login_session"
            // key.
            val intent = Intent(context, AccountSdkLoginEmailActivity::class.java)
            //跳转到全屏UI
            intent.putExtra(
                "login_session",
                loginSession.clone(UI.FULL_SCREEN)
            )

            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            if (context !is Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
