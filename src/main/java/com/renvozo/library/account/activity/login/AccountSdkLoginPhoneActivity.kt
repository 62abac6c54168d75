/*
 * Runs a phone-number-and-password login screen. It reads an optional preset area code from the
 * login session and wires up the phone and password fields, enabling the login button only when
 * the area code, phone and password are all non-blank. The area-code label is shared state: the
 * help action, the button refresh and doLogin all read it, and it is written by the session preset
 * or by the code picker result for request code 17. Tapping login closes the keyboard and sends
 * analytics, then runs the agreement check; only its callback reaches doLogin, which validates the
 * inputs before calling loginViewModel.loginByPassword. The agreement and platform-login fragments
 * are attached during setup.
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
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.help.AccountSdkHelpCenterActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.screen.fragment.AccountPlatformExpandableFragment
import com.renvozo.library.account.activity.viewmodel.AccountPhoneViewModel
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkPhoneExtra
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.AccountsdkLoginPhoneActivityBinding
import com.renvozo.library.account.db.AccountSdkConfig
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.AccountSdkKeyboardManager
import com.renvozo.library.account.util.AccountSdkLog
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.util.login.AccountSdkLoginUIUtil
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.AccountSdkMaxTextLengthFilter
import com.renvozo.library.account.widget.AccountSdkNewTopBar
import com.renvozo.library.account.widget.AccountSloganView

/**
 * One onClick handles both the area-code label and the login button, told apart by view id.
 */
class AccountSdkLoginPhoneActivity : BaseAccountLoginActivity<AccountsdkLoginPhoneActivityBinding, AccountPhoneViewModel>(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun start(context: Context, loginSession: LoginSession) {
            // The intent does not carry the caller's session itself but a clone made with
            // UI.FULL_SCREEN, stored under the key "login_session".
            val intent = Intent(context, AccountSdkLoginPhoneActivity::class.java).apply {
                putExtra(
                    "login_session",
                    loginSession.clone(UI.FULL_SCREEN)
                )
                // Starting an activity from a non-Activity context, such as the application
                // context, needs FLAG_ACTIVITY_NEW_TASK, or Android refuses the launch.
                if (context !is Activity) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
            context.startActivity(intent)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.accountsdk_login_phone_activity
    }

    override fun getTopBar(): AccountSdkNewTopBar {
        return binding.accountsdkLoginTopBar
    }

    override fun getSloganView(): AccountSloganView {
        return binding.accountSloganView
    }

    override fun getBgImageView(): ImageView {
        return binding.ivSloganBg
    }

    override fun setupWithSession(loginSession: LoginSession) {
        // Screenshots are blocked only when logging is fully off, so any debug level leaves them
        // allowed.
        if (AccountSdkLog.getDebugLevel() == AccountSdkLog.DebugLevel.NONE) {
            //禁止截图
            this.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        //设置标题
        if (!accessPage.isFirstPage) binding.accountsdkLoginTopBar.setTitle(R.string.account_title_password_login)
        //事件统计
        AccountStatisApi.sendFullScreenStatistic(
            "3",
            loginSession.fromScene,
            "C3A1L1"
        )

        val phoneExtra: AccountSdkPhoneExtra? = loginSession.phoneExtra
        // A preset "86" is shown as "+86", while "+86" stays as is; a null or empty area code
        // leaves the layout's default label untouched.
        phoneExtra?.let {
            //预置手机区号
            it.areaCode?.takeIf { !TextUtils.isEmpty(it) }?.also { areaCode ->
                binding.tvLoginPhoneAreacode.text = if (areaCode.startsWith("+")) areaCode else String.format(
                    "+%s",
                    areaCode
                )
            }
        }

        //光标放到最后
        binding.etLoginPhoneNum.also { it.setSelection(it.text!!.length) }
        binding.etLoginPassword.also {
            it.setText("")
            // Assigning filters replaces any filters already on the field, so this length filter,
            // given 16, is the only one left on the password input.
            it.filters = arrayOf<InputFilter>(
                AccountSdkMaxTextLengthFilter(
                    this,
                    16,
                    true
                )
            )
            // Done closes the keyboard and consumes the action; every other action returns false
            // so the default handling still runs.
            it.setOnEditorActionListener { v, actionId, event ->
                return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AccountSdkKeyboardManager.closeKeyboard(this)
                    true
                } else {
                    false
                }
            }
            it.transformationMethod = PasswordTransformationMethod()
            //已有手机号时聚焦密码框，否则聚焦手机号输入框
            it.post {
                // Runs through post, so the focus choice is made after the rest of this setup has
                // been queued and run.
                if (binding.etLoginPhoneNum.text!!.isNotEmpty()) {
                    binding.etLoginPassword.requestFocus()
                } else {
                    binding.etLoginPhoneNum.requestFocus()
                }
            }
        }

        // The top-bar back path reports "back", while the hardware key path in onBackPressed
        // reports "key_back"; both send the same event code.
        binding.accountsdkLoginTopBar.setOnBackClickListener {
            AccountAnalytics.reportFullScreenClick(
                ScreenName.PASSWORD,
                "back",
                ruleViewModel.isAgreed()
            )
            AccountStatisApi.sendEvent(
                SceneType.FULL_SCREEN,
                "3",
                "2",
                "C3A2L1S4"
            )
            finish()
        }
        if (AccountSdkUiManager.isHelpEnabled()) {
            binding.accountsdkLoginTopBar.setRightImageResource(AccountSdkUiManager.getHelpIconRes()) {
                AccountAnalytics.reportFullScreenClick(
                    ScreenName.PASSWORD,
                    "help",
                    ruleViewModel.isAgreed()
                )
                // The plus sign is stripped, so a label "+86" becomes "86". The "+86" fallback
                // applies only when the label text is null, not when it is empty.
                val areaCode = (binding.tvLoginPhoneAreacode.text?.toString() ?: "+86").replace("+", "").trim()
                val phoneNum = binding.etLoginPhoneNum.text.toString().trim()
                AccountSdkHelpCenterActivity.startWithPhone(this, 4, areaCode, phoneNum)
            }
        }
        binding.tvLoginPhoneAreacode.setOnClickListener(this)
        binding.cbLoginPassword.setOnCheckedChangeListener { buttonView, isChecked ->
            AccountSdkLoginUIUtil.setPasswordVisible(
                this,
                isChecked,
                binding.etLoginPassword
            )
        }
        binding.btnLogin.setOnClickListener(this)

        // Passing false here means setup never clears the password, even if the phone field starts
        // empty.
        refreshLoginButton(false)

        //输入框输入时按钮状态刷新
        addTextWatchers()

        AccountAnalytics.reportAccountView(accessPage.setAgree(ruleViewModel.isAgreed()))

        val finShow = supportFragmentManager
        // Checking by container id first stops a second agreement fragment from being added when
        // the activity is recreated and the fragment manager restores the old one.
        if (finShow.findFragmentById(R.id.fragment_agree_rule_content) == null) {
            finShow.beginTransaction()
                .add(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
                .commit()
        }

        //平台登录
        if (AccountSdkConfig.isPlatformLoginEnabled()) {
            val fragment =
                AccountPlatformExpandableFragment.newInstance(loginSession)
            // replace rather than add, so recreation swaps the platform fragment in the container
            // instead of stacking another one.
            val fl = supportFragmentManager
                .beginTransaction()
                .replace(R.id.fly_platform_login, fragment)
            fl.commit()
        }
    }

    /**
     * Reads the same three values as refreshLoginButton. The password trim removes leading and
     * trailing spaces and control characters.
     */
    private fun doLogin() {
        val mobileCountryCode =
            (binding.tvLoginPhoneAreacode.text?.toString() ?: "+86").replace("+", "").trim()
        val mobilePhone = binding.etLoginPhoneNum.text.toString().trim()
        val password = binding.etLoginPassword.text.toString().trim { it <= ' ' }

        // The && short-circuits, so the password check runs only when the phone check passes, and
        // loginByPassword is reached only if both pass.
        if (AccountSdkLoginUIUtil.checkPhone(
                this,
                mobileCountryCode,
                mobilePhone
            ) && AccountSdkLoginUIUtil.checkPassword(this, password, true)
        ) {
            loginViewModel.loginByPassword(
                this,
                mobileCountryCode,
                mobilePhone,
                password,
                null,
                false
            )
        }
    }

    override fun getLoginViewModelClass(): Class<AccountPhoneViewModel> {
        return AccountPhoneViewModel::class.java
    }

    /**
     * The phone watcher passes true and the password watcher false, so refreshLoginButton knows
     * which field changed and clears the password only on phone edits.
     */
    private fun addTextWatchers() {
        binding.etLoginPhoneNum
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    refreshLoginButton(true)
                }
            })
        binding.etLoginPassword.addTextChangedListener(object :
            TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    refreshLoginButton(false)
                }
            })
    }

    /**
     * For example, area "+86", phone "" and password "abc" disable the button. When called from
     * phone input, this also clears the password. That clear fires the password watcher, which
     * calls back here with false, so the clearing does not repeat.
     */
    fun refreshLoginButton(fromPhoneInput: Boolean) {
        val mobileCountryCode =
            (binding.tvLoginPhoneAreacode.text?.toString() ?: "+86").replace("+", "").trim()
        val mobilePhone = binding.etLoginPhoneNum.text.toString()
            .trim()
        val password = binding.etLoginPassword.text.toString().trim { it <= ' ' }
        val isLoginButtonEnable =
            !(TextUtils.isEmpty(mobileCountryCode) || TextUtils.isEmpty(mobilePhone) || TextUtils.isEmpty(
                password
            ))
        AccountSdkLoginUIUtil.setLoginButtonEnabled(
            isLoginButtonEnable,
            binding.btnLogin
        )
        // The phone field is refreshed for the current country code on every edit of either field,
        // not only when the area code changes.
        AccountSdkLoginUIUtil.refreshPhoneInput(
            this,
            mobileCountryCode,
            binding.etLoginPhoneNum
        )
        if (fromPhoneInput && TextUtils.isEmpty(mobilePhone) && !TextUtils.isEmpty(password)) {
            //手机号清空时同时清空密码
            binding.etLoginPassword.setText("")
        }
    }

    override fun getStackType(): Int {
        return 5
    }

    override fun getFinishEventCode(): Int {
        return 0
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // 17 matches the request code used when the area-code picker is launched in onClick.
        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                // If the result has no bean, the method returns early and leaves the label and
                // phone field as they were.
                val mobileCodeBean =
                    data.getSerializableExtra("MOBILE_CODE_BEAN") as AccountSdkMobileCodeBean?
                        ?: return
                val mobileCountryCode = mobileCodeBean.code
                // Unlike the session preset, this always adds "+", because the bean's code is used
                // as a bare number.
                binding.tvLoginPhoneAreacode.text =
                    String.format("+%s", mobileCountryCode)
                AccountSdkLoginUIUtil.refreshPhoneInput(
                    this,
                    mobileCountryCode,
                    binding.etLoginPhoneNum
                )
            }
        }
    }

    override fun onBackPressed() {
        // The superclass handles the back navigation first; the click report and the event with
        // code C3A2L1S4 are sent after it.
        super.onBackPressed()
        AccountAnalytics.reportFullScreenClick(
            ScreenName.PASSWORD,
            "key_back",
            ruleViewModel.isAgreed()
        )
        AccountStatisApi.sendEvent(
            SceneType.FULL_SCREEN,
            "3",
            "2",
            "C3A2L1S4"
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_login_phone_areacode -> {
                AccountAnalytics.reportFullScreenClick(
                    ScreenName.PASSWORD,
                    "area_code",
                    ruleViewModel.isAgreed()
                )
                AccountStatisApi.sendEvent(
                    SceneType.FULL_SCREEN,
                    "3",
                    "2",
                    "C3A2L1S2"
                )
                // The result comes back in onActivityResult under the same request code 17.
                startActivityForResult(
                    Intent(
                        this,
                        AccountSdkMobilePhoneCodeActivity::class.java
                    ), 17
                )
            }
            R.id.btn_login -> {
                AccountAnalytics.reportFullScreenClick(
                    ScreenName.PASSWORD,
                    "login",
                    ruleViewModel.isAgreed()
                )

                // The keyboard is closed before the agreement check, even if the user then declines.
                hideKeyboard()
                AccountStatisApi.sendEvent(
                    SceneType.FULL_SCREEN,
                    "3",
                    "2",
                    "C3A2L1S1"
                )
                // doLogin is passed only as the checkPolicy callback, so input validation and the
                // login request happen only on the path that callback is invoked from.
                ruleViewModel.checkPolicy(this) {
                    doLogin()
                }
            }
        }
    }
}
