/*
 * Shows an area-code label, a phone field and a button that asks for an SMS verification code.
 * onViewCreated binds the views and fills them from the shared view model, and it styles the
 * button from any ad login session. Each phone edit runs updateGetSmsButton, which calls
 * saveLoginInfo. That writes the trimmed area code and phone into AccountSdkLoginUtil's static
 * AREACODE and PHONE and passes them to smsViewModel. Validation and the captcha request read
 * those static fields. A click on the button checks the phone, then the policy when this is an ad
 * login, and only then calls requestSmsCode.
 */
package com.renvozo.library.account.activity.login.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginSmsActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsViewModel
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.fragment.AccountSdkBaseFragment
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.AccountSdkCaptchaUtil
import com.renvozo.library.account.util.AccountSdkLog
import com.renvozo.library.account.util.AccountSdkTipsUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUIUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.AccountSdkClearEditText
import com.renvozo.library.account.widget.AccountSdkLoginBaseDialog
import com.renvozo.library.account.widget.UpdatableUI
import kotlin.jvm.JvmStatic

/**
 * Phone number input fragment that requests an SMS verification code.
 */
class AccountSdkSmsInputFragment : AccountSdkBaseFragment(), View.OnClickListener {
    /**
     * Takes no arguments, because all input state comes from the shared view models and
     * AccountSdkLoginUtil's static fields.
     */
    companion object {
        @JvmStatic
        fun newInstance(): AccountSdkSmsInputFragment {
            return AccountSdkSmsInputFragment()
        }
    }

    /**
     * Returns the lateinit phone field, so it works only after onViewCreated has assigned it.
     */
    override fun getInputEditText(): EditText {
        return tvLoginPhone
    }

    /**
     * Both views are assigned in onViewCreated, and reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var btnLoginGetSms: TextView
    private lateinit var tvLoginPhone: AccountSdkClearEditText
    /**
     * Nullable, so every use is null-safe, and saveLoginInfo falls back to "+86" when it is
     * absent.
     */
    private var tvLoginAreacode: TextView? = null

    /**
     * Holds the area code last passed to updatePhoneInput, so onResume can skip re-applying an
     * unchanged code.
     */
    private var lastAreaCode: String? = null

    /**
     * Only afterTextChanged reacts, so the button state and the static fields follow the final
     * text of each edit.
     */
    private fun addPhoneTextWatcher() {
        tvLoginPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateGetSmsButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Scoped to the parent fragment when there is one, otherwise to the activity, so other
     * fragments under the same owner share this state; the lazy lookup must happen after attach.
     */
    private val smsViewModel: AccountSdkSmsViewModel by lazy {
        ViewModelProvider(if (parentFragment != null) requireParentFragment() else requireActivity())
                .get(AccountSdkSmsViewModel::class.java)
    }

    private val agreeRuleViewModel: AccountSdkRuleViewModel by lazy {
        ViewModelProvider(if (parentFragment != null) requireParentFragment() else requireActivity())
                .get(AccountSdkRuleViewModel::class.java)
    }

    /**
     * The cast throws ClassCastException if the host activity is not a BaseAccountSdkActivity.
     */
    private val baseActivity: BaseAccountSdkActivity
        get() = activity as BaseAccountSdkActivity

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AccountSdkLog.debug("onActivityResult : $requestCode , $resultCode")
        // Only request code 17 is handled, and the area code changes only when the result is OK
        // and carries a MOBILE_CODE_BEAN extra.
        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val mobileCodeBean = data.getSerializableExtra("MOBILE_CODE_BEAN") as AccountSdkMobileCodeBean?
                AccountSdkLog.debug("onActivityResult -> mobileCodeBean is $mobileCodeBean")
                if (mobileCodeBean != null) {
                    try {
                        // A null code throws here, and the catch only logs it, so the label, the
                        // view model and AREACODE all keep their old values.
                        val code = mobileCodeBean.code!!
                        smsViewModel.onAreaPhoneChanged(code, tvLoginPhone.text.toString())
                        // The label shows the code with "+", while AREACODE stores it bare, the
                        // same form saveLoginInfo produces.
                        tvLoginAreacode?.text = "+$code"
                        AccountSdkLoginUtil.AREACODE = code
                    } catch (e: Exception) {
                        AccountSdkLog.error(e.toString())
                    }

                } else {
                    AccountSdkLog.warn("onActivityResult ->  mobileCodeBean is null !")
                }
            } else if (data == null) {
                AccountSdkLog.warn("onActivityResult -> data is null ")
            }
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.tv_login_areacode) {
            smsViewModel.bindFragment(this)
        } else if (id == R.id.btn_login_get_sms) {
            // Refreshes the static fields from the views first, so the checks below see exactly
            // what is on screen.
            saveLoginInfo()
            if (checkPhoneInput(AccountSdkLoginUtil.AREACODE, AccountSdkLoginUtil.PHONE) && AccountSdkLoginUtil.checkBeforeRequest(
                            baseActivity, true)) {
                smsViewModel.prepareSmsInput()
                // Reads the casting getter once, so the policy callback uses the same activity
                // instance.
                val baseActivity = baseActivity
                // Ad logins must pass the policy check, and the captcha starts only from its
                // callback; other logins go straight to the captcha.
                if (smsViewModel.isAdLogin) {
                    agreeRuleViewModel.checkPolicy(baseActivity, {
                        startCaptchaVerify(baseActivity)
                    })
                } else {
                    startCaptchaVerify(baseActivity)
                }
            }
        }
    }

    private fun saveLoginInfo() {
        val areaCode = tvLoginAreacode?.text?.toString() ?: "+86"
        // Strips "+" and spaces, so "+852 " becomes "852" before it is stored and sent to the view
        // model.
        AccountSdkLoginUtil.AREACODE = areaCode.replace("+", "").trim()
        AccountSdkLoginUtil.PHONE = tvLoginPhone.text.toString().trim()
        smsViewModel.onAreaPhoneChanged(AccountSdkLoginUtil.AREACODE, AccountSdkLoginUtil.PHONE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.accountsdk_ad_login_screen_sms_input_fragment, container, false)
    }

    override fun onPause() {
        super.onPause()
        // isEnabled is kept in the view model across pause and restored before super.onResume;
        // when it is false the phone field takes focus.
        smsViewModel.isEnabled = isEnabled
    }

    override fun onResume() {
        isEnabled = smsViewModel.isEnabled
        if (!isEnabled) {
            tvLoginPhone.requestFocus()
        }
        super.onResume()

        // Skips reformatting when the code is unchanged or has been cleared; for example, with
        // lastAreaCode "86", an AREACODE of "86" returns here, while "1" re-runs updatePhoneInput
        // with "1".
        if (lastAreaCode != null && (AccountSdkLoginUtil.AREACODE == null
                        || AccountSdkLoginUtil.AREACODE == lastAreaCode)) {
            return
        }
        lastAreaCode = AccountSdkLoginUtil.AREACODE
        AccountSdkLoginUIUtil.updatePhoneInput(activity, lastAreaCode, tvLoginPhone)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnLoginGetSms = view.findViewById(R.id.btn_login_get_sms)

        tvLoginPhone = view.findViewById<View>(R.id.et_login_phone) as AccountSdkClearEditText
        tvLoginAreacode = view.findViewById(R.id.tv_login_areacode)
        AccountSdkTipsUtil.setEditTextHint(tvLoginPhone, getString(R.string.accountsdk_login_phone), 16)
        smsViewModel.verifyType = 1
        initPhoneInfo()
        tvLoginAreacode?.setOnClickListener(this)
        // The session overrides only a non-empty title, a non-zero color and a non-null drawable,
        // and the layout defaults stay otherwise.
        val session = smsViewModel.adLoginSession
        if (session != null) {
            if (session.btnTitle.isNotEmpty()) {
                btnLoginGetSms.text = session.btnTitle
            }
            if (session.btnTextColor != 0) {
                btnLoginGetSms.setTextColor(session.btnTextColor)
            }
            session.btnBackgroundDrawable?.let { drawable -> btnLoginGetSms.background = drawable }
        }
        btnLoginGetSms.setOnClickListener(this)
        // Runs before the watcher is attached, so the initial enabled state matches any pre-filled
        // phone and the static fields are written at once.
        updateGetSmsButton()
        addPhoneTextWatcher()

        showAgreeRuleFragment()
        // When the agreement text is non-null, LinkMovementMethod makes its spans clickable.
        val createAgreementText = smsViewModel.createAgreementText(baseActivity)
        if (createAgreementText != null) {
            val tvPhoneUnavailable = view.findViewById<TextView>(R.id.tv_phone_unavailable)
            tvPhoneUnavailable.movementMethod = LinkMovementMethod.getInstance()
            tvPhoneUnavailable.text = createAgreementText
        }

        // Records the code just applied, so the next onResume returns early unless AREACODE
        // changes meanwhile.
        lastAreaCode = AccountSdkLoginUtil.AREACODE
        AccountSdkLoginUIUtil.updatePhoneInput(activity, lastAreaCode, tvLoginPhone)
    }

    private fun showAgreeRuleFragment() {
        if (!smsViewModel.isAdLogin) {
            return
        }
        // The lookup stops a second rule fragment being added when the child fragment manager has
        // already restored one.
        if (childFragmentManager.findFragmentById(R.id.fragment_agree_rule_content) as AccountAgreeRuleFragment? == null) {
            childFragmentManager.beginTransaction()
                    .replace(
                            R.id.fragment_agree_rule_content, AccountAgreeRuleFragment()
                    ).commit()
        }
    }

    private fun checkPhoneInput(areaCode: String, phoneNumber: String): Boolean {
        // Full-screen scenes use the shared check; otherwise an empty phone gives a toast.
        if (smsViewModel.sceneType === SceneType.FULL_SCREEN) {
            return AccountSdkLoginUIUtil.checkPhoneInput(baseActivity, areaCode, phoneNumber)
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            baseActivity.showToast(baseActivity.resources.getString(R.string.accountsdk_login_phone_null))
            return false
        }
        // For area code 86 the number must be 11 digits starting with "1", so "13800138000" passes
        // while a 10-digit or "2…" number opens the dialog.
        if (!TextUtils.isEmpty(areaCode) && (areaCode == "86" || areaCode == "+86") && (!phoneNumber.startsWith(
                        "1") || phoneNumber.length != 11)) {
            showLoginPhoneDialog(baseActivity)
            return false
        }
        return true
    }

    private fun updateGetSmsButton() {
        saveLoginInfo()
        // Enabled only when both the stored area code and the phone are non-empty.
        val enabled = !TextUtils.isEmpty(AccountSdkLoginUtil.AREACODE) && !TextUtils.isEmpty(
                AccountSdkLoginUtil.PHONE)
        // The layout's button redraws itself when it implements UpdatableUI.
        AccountSdkLoginUIUtil.setButtonEnabled(enabled, btnLoginGetSms)
    }

    private fun initPhoneInfo() {
        val phoneExtra = smsViewModel.phoneExtra
        // The phoneExtra code is applied first, and a non-empty phoneCC from verifyPhoneLiveData
        // then overrides it; "+" is added when missing, so "852" shows as "+852".
        if (!TextUtils.isEmpty(phoneExtra?.areaCode)) {
            if (phoneExtra?.areaCode!!.startsWith("+")) {
                tvLoginAreacode?.text = phoneExtra.areaCode
            } else {
                tvLoginAreacode?.text = "+%s".format(phoneExtra.areaCode)
            }
        }
        (smsViewModel.verifyPhoneLiveData.value)?.let { verifyPhone ->
            if (!verifyPhone.phoneCC.isNullOrEmpty()) {
                if (verifyPhone.phoneCC!!.startsWith("+")) {
                    tvLoginAreacode?.text = verifyPhone.phoneCC
                } else {
                    tvLoginAreacode?.text = "+%s".format(verifyPhone.phoneCC)
                }
            }
            if (!verifyPhone.phoneNum.isNullOrEmpty()) {
                tvLoginPhone.setText(verifyPhone.phoneNum)
            }
        }
        // Puts the caret at the end, or at 0 when the field is empty.
        tvLoginPhone.setSelection(tvLoginPhone.text?.length ?: 0)
    }

    /**
     * Built on first use and then reused, so repeated invalid input shows the same dialog
     * instance.
     */
    private var loginBaseDialog: AccountSdkLoginBaseDialog? = null
    private fun showLoginPhoneDialog(activity: BaseAccountSdkActivity) {
        if (loginBaseDialog == null) {
            loginBaseDialog = AccountSdkLoginBaseDialog.Builder(this.activity)
                    .setTitle(activity.getString(R.string.accountsdk_login_dialog_title))
                    .setContent(activity.getString(R.string.accountsdk_login_phone_dialog_content))
                    .setCancelText(activity.getString(R.string.accountsdk_cancel))
                    .setSureText(activity.getString(R.string.accountsdk_login_phone_dialog_confirm))
                    .setCancelable(true)
                    .setOnDialogItemClick(object : AccountSdkLoginBaseDialog.OnDialogItemClick {
                        override fun onCancelClick() {}
                        override fun onSureClick() {
                            // Confirm opens the full-screen SMS login activity with a new session.
                            AccountSdkLoginSmsActivity.start(activity, LoginSession(LoginBuilder(UI.FULL_SCREEN)))
                        }

                        override fun onCloseClick() {}
                    }).build()
        }
        loginBaseDialog?.show()
    }

    private fun startCaptchaVerify(activity: BaseAccountSdkActivity) {
        // Sends the stored static area code and phone, which onClick refreshed just before; the
        // keyboard callbacks show or hide the keyboard on the phone field.
        smsViewModel.requestSmsCode(activity, AccountSdkLoginUtil.AREACODE, AccountSdkLoginUtil.PHONE,
                object : AccountSdkCaptchaUtil.OnKeyboardCallback {
                    override fun onShowKeyboard() {
                        showKeyboard(tvLoginPhone)
                    }

                    override fun onHideKeyboard() {
                        hideKeyboard(tvLoginPhone)
                    }
                })
    }
}
