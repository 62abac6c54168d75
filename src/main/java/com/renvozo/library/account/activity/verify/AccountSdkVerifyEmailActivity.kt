/*
 * Verifies a newly registered email address: the user types a 4-character code, and the view model
 * is asked to create the account with that code and the register token. The email, password and
 * token arrive as intent extras from start, and the screen closes at once if any of them is
 * missing or empty. The view model's countdownSeconds LiveData drives MyHandler, which ticks the
 * resend label once per second on the main looper and makes it clickable again when the count runs
 * out. Resending clears the code field and requests a new code. The "no email" dialog can also
 * resend, or finish with result 101.
 */
package com.renvozo.library.account.activity.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.login.AccountSdkLoginBaseActivity
import com.renvozo.library.account.activity.viewmodel.AccountEmailRegisterViewModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.util.AccountSdkCaptchaUtil
import com.renvozo.library.account.util.AccountSdkKeyboardManager
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import com.renvozo.library.account.widget.AccountHighLightTextView
import com.renvozo.library.account.widget.AccountSdkDialogContentGravity
import com.renvozo.library.account.widget.AccountSdkLoginBaseDialog
import com.renvozo.library.account.widget.AccountSdkNewTopBar
import com.renvozo.library.account.widget.AccountVerifyCodeView

/**
 * The base activity supplies loginViewModel; this class handles clicks on the resend label and the
 * no-email link, and receives the finished code from the code view.
 */
class AccountSdkVerifyEmailActivity : AccountSdkLoginBaseActivity<AccountEmailRegisterViewModel>(),
    View.OnClickListener,
    AccountVerifyCodeView.OnVerifyCodeCompleteLister {

    /**
     * Created on first use, which comes from the countdown observer registered after
     * setContentView, so the resend label already exists; every countdown message goes through
     * this handler with what = 0.
     */
    private val mainThread by lazy { MyHandler(findViewById(R.id.tv_login_email_verify_time)) }
    private lateinit var accountSdkVerifyCode: AccountVerifyCodeView

    /**
     * The three lateinit fields are set in onCreate only after all extras pass the check;
     * resendEmail and onVerifyCodeComplete read them, so those must not run before that point.
     */
    private lateinit var mEmail: String
    private lateinit var mPwd: String
    private lateinit var mRegisterToken: String

    companion object {
        /**
         * Opens the screen for result with request code 101, the same number showNotGetEmailDialog
         * sets as the result code when the user gives up on the email.
         */
        fun start(act: Activity, email: String, pwd: String, token: String) {
            val intent = Intent(act, AccountSdkVerifyEmailActivity::class.java)
            intent.putExtra("email", email)
            intent.putExtra("pwd", pwd)
            intent.putExtra("token", token)
            act.startActivityForResult(intent, 101)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "8", "1", "C8A1L2")
        setContentView(R.layout.accountsdk_login_verify_email_activity)
        val email = intent.getStringExtra("email")
        val pwd = intent.getStringExtra("pwd")
        val registerToken = intent.getStringExtra("token")
        // Any missing or empty extra closes the screen before any view is wired, which leaves the
        // lateinit fields unset.
        if (email.isNullOrEmpty() || pwd.isNullOrEmpty() || registerToken.isNullOrEmpty()) {
            finish()
            return
        }
        mEmail = email
        mPwd = pwd
        mRegisterToken = registerToken
        initViews()
        AccountAnalytics.reportAccountView(AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.EMAIL_VERIFY))
    }

    fun initViews() {
        accountSdkVerifyCode = findViewById(R.id.account_verify_code_view)
        val tvSubTitle = findViewById<TextView>(R.id.tv_sub_title)
        val tvErrorHitText = findViewById<TextView>(R.id.tv_error_hint)
        val tvErrorEmail = findViewById<AccountHighLightTextView>(R.id.tv_email_error)
        val tvVerifyTime = findViewById<TextView>(R.id.tv_login_email_verify_time)
        val topBar = findViewById<AccountSdkNewTopBar>(R.id.accountsdk_login_top_bar)
        tvSubTitle.text = getString(R.string.accountsdk_verification_email_sent_to_email, mEmail)
        topBar.setOnBackClickListener { onBackClicked(it) }
        tvVerifyTime.setOnClickListener(this)
        tvErrorEmail.setOnClickListener(this)
        accountSdkVerifyCode.setOnVerifyCodeCompleteLister(this)
        // Each new countdown value restarts the label ticker, and each error message replaces the
        // hint text; with this activity as lifecycle owner, the updates stop once it is destroyed.
        loginViewModel.countdownSeconds.observe(this) { onCountdownChanged(it) }
        loginViewModel.errorMessage.observe(this) { updateText(tvErrorHitText, it) }
    }

    override fun onVerifyCodeComplete(verifyCode: String) {
        // Codes of any other length are ignored, so partial input never reaches the network; with
        // the network available, the code and the register token go to createAccount.
        if (verifyCode.length == 4) {
            AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "8", "2", "C8A2L2S3")
            AccountAnalytics.reportFullScreenClick(ScreenName.EMAIL_VERIFY, "auto_login")
            if (AccountSdkLoginUtil.checkNetwork(this, true)) {
                loginViewModel.createAccount(this, mRegisterToken, verifyCode)
            }
        }
    }

    override fun getLoginViewModelClass(): Class<AccountEmailRegisterViewModel> {
        return AccountEmailRegisterViewModel::class.java
    }

    override fun getStackType(): Int {
        return 1
    }

    /**
     * This screen uses 8 as its finish event code, the same value as the first id in its
     * statistics events; stack type 1 above is likewise only handed to the base activity.
     */
    override fun getFinishEventCode(): Int {
        return 8
    }

    override fun onBackPressed() {
        // The default back handling runs first and the key press is reported afterwards; the
        // top-bar back button reports "back" instead and finishes directly.
        super.onBackPressed()
        AccountAnalytics.reportFullScreenClick(ScreenName.EMAIL_VERIFY, "key_back")
        AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "8", "2", "C8A2L2S4")
    }

    private fun onBackClicked(view: View) {
        AccountAnalytics.reportFullScreenClick(ScreenName.EMAIL_VERIFY, "back")
        AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "8", "2", "C8A2L2S4")
        finish()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_login_email_verify_time -> {
                AccountAnalytics.reportFullScreenClick(ScreenName.EMAIL_VERIFY, "reget")
                resendEmail()
            }
            R.id.tv_email_error -> {
                AccountAnalytics.reportFullScreenClick(ScreenName.EMAIL_VERIFY, "no_email")
                AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "8", "2", "C8A2L2S5")
                // Setting the countdown to 0 runs onCountdownChanged with 0, so MyHandler drops
                // any running tick and shows the clickable resend label before the dialog opens.
                loginViewModel.countdownSeconds.setValue(0L)
                showNotGetEmailDialog()
            }
        }
    }

    private fun onCountdownChanged(seconds: Long) {
        // Dropping pending what = 0 messages keeps only one countdown chain alive; without it, a
        // second value would make the label tick twice per second.
        mainThread.removeMessages(0)
        val msg = mainThread.obtainMessage(0)
        msg.arg1 = seconds.toInt()
        mainThread.sendMessage(msg)
    }

    private fun updateText(textView: TextView, errorCode: String) {
        textView.text = errorCode
    }

    fun resendEmail() {
        if (AccountSdkLoginUtil.checkNetwork(this, true)) {
            AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "8", "2", "C8A2L2S2")
            // The code field is emptied before the new request so the user starts the new code
            // from scratch; the callback lets the request flow open or hide the soft keyboard on
            // that field.
            accountSdkVerifyCode.editText.setText("")
            loginViewModel.requestEmailVerifyCode(this, mEmail, mPwd, mRegisterToken, null, false,
                object : AccountSdkCaptchaUtil.OnKeyboardCallback {

                    override fun onShowKeyboard() {
                        AccountSdkKeyboardManager.openKeyboard(this@AccountSdkVerifyEmailActivity, accountSdkVerifyCode.editText)
                    }

                    override fun onHideKeyboard() {
                        AccountSdkKeyboardManager.hideSoftInput(this@AccountSdkVerifyEmailActivity, accountSdkVerifyCode.editText)
                    }
                })
        }
    }

    // Counts down once per second on the resend label, then re-enables it
    private class MyHandler(private val tvLoginTime: TextView) : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val context = tvLoginTime.context
            // Counts above 1 show the remaining seconds, lock the label and schedule the next
            // value one second later. For example, arg1 = 3 shows 3, then 2, and the message
            // carrying 1 takes the else branch, which shows the resend text and unlocks the label.
            if (msg.arg1 > 1) {
                tvLoginTime.text = context.getString(R.string.accountsdk_count_down_seconds, msg.arg1)
                tvLoginTime.isClickable = false
                val message = obtainMessage(0)
                message.arg1 = msg.arg1 - 1
                sendMessageDelayed(message, 1000)
            } else {
                tvLoginTime.text = context.getString(R.string.accountsdk_login_request_again)
                tvLoginTime.isClickable = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending ticks are removed so the handler stops updating the label once the activity is
        // gone.
        mainThread.removeMessages(0)
    }

    /**
     * The dialog is built as not cancelable. Its sure button resends the email, the other button
     * finishes with result 101, and the cancel callback runs no extra code.
     */
    private fun showNotGetEmailDialog() {
        AccountSdkLoginBaseDialog
            .Builder(this@AccountSdkVerifyEmailActivity, AccountSdkDialogContentGravity.LEFT)
            .setCancelable(false)
            .setTitle(getString(R.string.accountsdk_login_email_not_get))
            .setContent(getContext().resources.getString(R.string.accountsdk_login_email_not_get_content))
            .setOtherText(getContext().resources.getString(R.string.accountsdk_login_email_not_get_cancel))
            .setSureText(getContext().resources.getString(R.string.accountsdk_login_request_again))
            .setCancelText(getContext().resources.getString(R.string.accountsdk_cancel))
            .setShowCancel(true)
            .setOnDialogItemClick(object : AccountSdkLoginBaseDialog.OnDialogItemClick {

                override fun onCancelClick() {
                }

                override fun onSureClick() {
                    resendEmail()
                }

                override fun onOtherClick() {
                    setResult(101)
                    finish()
                }
            })
            .build()
            .show()
    }
}
