/*
 * Collects an area code and phone number into the AccountSdkVerifyPhoneDataBean passed in the
 * launching intent, then asks AccountSdkInputPhoneViewModel to request a verify code for it. The
 * area code label starts from the code last chosen on AccountSdkMobilePhoneCodeActivity, else the
 * history user's phone_cc, else the configured default, and tapping it opens that picker with
 * request code 17. Each phone edit and each picked code reruns updateSubmitState, which copies the
 * trimmed values into the bean and gates the submit button. A RESULT_OK coming back for request
 * code 18, the code handed to requestVerifyCode, is passed on to the caller and closes the page.
 */
package com.renvozo.library.account.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.renvozo.library.account.R
import com.renvozo.library.account.activity.viewmodel.AccountSdkInputPhoneViewModel
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean
import com.renvozo.library.account.util.AccountSdkConfigurationUtil
import com.renvozo.library.account.util.AccountSdkPersistentHistoryUserUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUIUtil
import com.renvozo.library.account.widget.AccountCustomButton
import com.renvozo.library.account.widget.AccountSdkNewTopBar

import kotlin.jvm.JvmStatic

class AccountSdkInputPhoneActivity : BaseAccountSdkActivity() {

    /**
     * Built on first access, which happens only in the submit click handler, so a page that closes
     * early for a missing bean never creates the view model.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(AccountSdkInputPhoneViewModel::class.java)
    }

    private lateinit var verifyPhoneDataBean: AccountSdkVerifyPhoneDataBean

    private lateinit var submitButton: AccountCustomButton

    private lateinit var areaCodeText: TextView

    private lateinit var phoneEditText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accountsdk_input_phone_activity)
        // Without the entity extra the page finishes and returns before any lateinit field or
        // listener is set up.
        val dataBean = intent.getSerializableExtra("entity") as AccountSdkVerifyPhoneDataBean?
        if (dataBean == null) {
            finish()
            return
        }
        verifyPhoneDataBean = dataBean
        val topBar = findViewById<AccountSdkNewTopBar>(R.id.accountsdk_login_top_bar)
        topBar.setOnBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        submitButton = findViewById(R.id.btn_submit)
        submitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The bean already holds the latest phoneCC and phoneNum because updateSubmitState
                // writes them on every change; 18 is the request code that onActivityResult
                // matches to forward the outcome.
                viewModel.requestVerifyCode(this@AccountSdkInputPhoneActivity, verifyPhoneDataBean, null, 18)
            }
        })
        areaCodeText = findViewById(R.id.tv_login_phone_areacode)
        val areaCode = AccountSdkMobilePhoneCodeActivity.selectedMobileCode
        // Fallback order is picker selection, then the history user's phone_cc, then the
        // configured default; if all are null or empty the label text is left unchanged.
        if (!areaCode.isNullOrEmpty()) {
            areaCodeText.text = String.format("+%s", AccountSdkMobilePhoneCodeActivity.selectedMobileCode)
        } else {
            val user = AccountSdkPersistentHistoryUserUtil.getHistoryUser()
            if (user != null && !user.phone_cc.isNullOrEmpty()) {
                areaCodeText.text = String.format("+%s", user.phone_cc)
            } else {
                val configCode = AccountSdkConfigurationUtil.getDefaultAreaCode()
                if (!configCode.isNullOrEmpty()) {
                    areaCodeText.text = String.format("+%s", AccountSdkConfigurationUtil.getDefaultAreaCode())
                }
            }
        }
        phoneEditText = findViewById(R.id.et_login_phone_num)
        areaCodeText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openPhoneCodePage()
            }
        })
        AccountSdkLoginUIUtil.updatePhoneInput(this, areaCodeText.text.toString(), phoneEditText)
        val topContent = findViewById<TextView>(R.id.accountsdk_login_top_content)
        if (verifyPhoneDataBean.from == 5) {
            topContent.text = getString(R.string.accountsdk_input_phone_bind_tip)
        }
        // Runs once before the watcher is added so the button and bean match the initial field
        // contents; it must come after submitButton, areaCodeText and phoneEditText are assigned,
        // since it reads all three.
        updateSubmitState()
        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSubmitState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        phoneEditText.requestFocus()
    }

    private fun openPhoneCodePage() {
        startActivityForResult(Intent(this, AccountSdkMobilePhoneCodeActivity::class.java), 17)
    }

    private fun updateSubmitState() {
        // Drops every '+', then the loop below trims characters at or below ' ' from both ends,
        // first moving cutOffStartPos past leading ones, then moving last back past trailing ones.
        // Example: ' +86 ' becomes ' 86 ', the start stops at index 1 and last at 2, giving '86'.
        // An all-blank label leaves cutOffStartPos at last + 1, so the substring is empty.
        val EditTextString: String = areaCodeText.text.toString().replace("+", "")
        // strip leading and trailing whitespace / control characters
        var last = EditTextString.length - 1
        var isCutOffStart = false
        var cutOffStartPos = 0
        while (cutOffStartPos <= last) {
            val value = EditTextString[(if (isCutOffStart) last else cutOffStartPos)] <= ' '
            if (!isCutOffStart) {
                if (!value) {
                    isCutOffStart = true
                } else {
                    cutOffStartPos++
                }
            } else if (!value) {
                break
            } else {
                last--
            }
        }
        val s: String = EditTextString.subSequence(cutOffStartPos, last + 1).toString()
        verifyPhoneDataBean.phoneCC = s
        verifyPhoneDataBean.phoneNum = phoneEditText.text.toString().trim()
        // The bean is written even when the button ends up disabled; enabling needs both a
        // non-empty area code and a non-empty trimmed number.
        val enable = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(this.verifyPhoneDataBean.phoneNum)
        AccountSdkLoginUIUtil.updateButtonStyle(enable, submitButton)
        submitButton.isEnabled = enable
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled pick, a missing result intent or a missing MOBILE_CODE_BEAN leaves the
            // current area code untouched.
            17 -> if (resultCode == Activity.RESULT_OK && data != null) {
                val mobileCodeBean = data.getSerializableExtra("MOBILE_CODE_BEAN") as AccountSdkMobileCodeBean?
                if (mobileCodeBean == null) {
                    return
                }
                val code = mobileCodeBean.code
                // The label carries the '+' for display; updateSubmitState strips it again before
                // storing phoneCC.
                areaCodeText.text = "+$code"
                AccountSdkLoginUIUtil.updatePhoneInput(this, code, phoneEditText)
                updateSubmitState()
            }
            // Any result other than RESULT_OK keeps this page open so the user can submit again.
            18 -> if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data)
                finish()
            }
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context, accountSdkVerifyPhoneDataBean: AccountSdkVerifyPhoneDataBean) {
            val intent = Intent(context, AccountSdkInputPhoneActivity::class.java)
            // A non-Activity context has no task to join, so startActivity needs the new-task flag
            // when called from one.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("entity", accountSdkVerifyPhoneDataBean)
            context.startActivity(intent)
        }
    }
}
