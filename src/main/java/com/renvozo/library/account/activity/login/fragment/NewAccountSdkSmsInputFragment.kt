/*
 * Collects an area code and phone number for SMS login and requests a verification code through a
 * view model shared with the host. The get-code button is enabled only while both values are
 * non-empty. onViewCreated fills the area-code label from several sources in priority order, and
 * phone data already held in the view model overrides them. A new code can come back through
 * onActivityResult under request code 17. onPause and onResume keep the fragment's enabled flag in
 * the view model, and the two child fragments are added only when their containers are empty.
 */
package com.renvozo.library.account.activity.login.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.screen.fragment.AccountPlatformExpandableFragment
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsViewModel
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean
import com.renvozo.library.account.databinding.AccountsdkLoginSmsInputFragmentBinding
import com.renvozo.library.account.fragment.BaseBindingAccountFragment
import com.renvozo.library.account.util.AccountSdkCaptchaUtil
import com.renvozo.library.account.util.AccountSdkConfigurationUtil
import com.renvozo.library.account.util.AccountSdkLog
import com.renvozo.library.account.util.AccountSdkPersistentHistoryUserUtil
import com.renvozo.library.account.util.AccountSdkTipsUtil
import com.renvozo.library.account.util.login.AccountSdkLoginRouter
import com.renvozo.library.account.util.login.AccountSdkLoginUIUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import com.renvozo.library.account.widget.AccountSdkClearEditText

class NewAccountSdkSmsInputFragment : BaseBindingAccountFragment<AccountsdkLoginSmsInputFragmentBinding>(),
    View.OnClickListener {

    /**
     * Scoped to the parent fragment when there is one, otherwise to the activity, so fragments in
     * the same host share one instance. Because the lookup is lazy, the first access must come
     * after the fragment is attached.
     */
    private val smsViewModel by lazy {
        ViewModelProvider(parentFragment ?: requireActivity()).get(AccountSdkSmsViewModel::class.java)
    }

    /**
     * Uses the same host scope as smsViewModel, so the agreement child fragment and this one see
     * the same policy state.
     */
    private val agreeRuleViewModel by lazy {
        ViewModelProvider(parentFragment ?: requireActivity()).get(AccountSdkRuleViewModel::class.java)
    }

    /**
     * The cast throws if the host activity is not a BaseAccountSdkActivity, or if the fragment is
     * detached and activity is null.
     */
    private val baseActivity: BaseAccountSdkActivity
        get() = activity as BaseAccountSdkActivity

    override val layoutId: Int
        get() = R.layout.accountsdk_login_sms_input_fragment

    override val phoneEditText: EditText
        get() = dataBinding.etLoginPhone

    /**
     * Each child is added only when its container holds nothing. A fragment the manager restored
     * after recreation is therefore kept rather than replaced by a second copy.
     */
    private fun initChildFragments() {
        if (smsViewModel.isAdLogin) {
            val fragmentId = R.id.fragment_agree_rule_content
            if (childFragmentManager.findFragmentById(fragmentId) == null) {
                childFragmentManager.beginTransaction()
                    .replace(fragmentId, AccountAgreeRuleFragment())
                    .commit()
            }
        }
        if (smsViewModel.canShowOneKey()) {
            val fragmentId = R.id.fly_platform_login
            if (childFragmentManager.findFragmentById(fragmentId) == null) {
                childFragmentManager.beginTransaction()
                    .replace(fragmentId, AccountPlatformExpandableFragment.newInstance(smsViewModel.loginSession!!))
                    .commit()
            }
        }
    }

    /**
     * Turns the label into a bare code, so "+86 " becomes "86". The "+86" fallback applies only
     * when the label text is null, not when it is empty. The view model is told about every
     * change, even when the button stays disabled.
     */
    private fun updateSubmitState() {
        val areaCode = dataBinding.tvLoginAreacode.text?.toString() ?: "+86"
        val areaCodeTemp = areaCode.replace("+", "").trim()
        val phone = dataBinding.etLoginPhone.text.toString().trim()
        smsViewModel.onAreaPhoneChanged(areaCodeTemp, phone)
        val enable = !TextUtils.isEmpty(areaCodeTemp) && !TextUtils.isEmpty(phone)
        AccountSdkLoginUIUtil.setButtonEnabled(enable, dataBinding.btnLoginGetSms)
    }

    /**
     * Reads both fields again at send time, so the values sent are whatever the fields hold when
     * the request is made. The callbacks let the captcha flow show or hide the keyboard on the
     * phone field.
     */
    private fun sendSmsCode(activity: BaseAccountSdkActivity) {
        val areaCode = dataBinding.tvLoginAreacode.text?.toString() ?: "+86"
        val areaCodeTemp = areaCode.replace("+", "").trim()
        val phone = dataBinding.etLoginPhone.text.toString().trim()

        smsViewModel.requestSmsCode(
            activity,
            areaCodeTemp,
            phone,
            object : AccountSdkCaptchaUtil.OnKeyboardCallback {
                override fun onShowKeyboard() {
                    showKeyboard(dataBinding.etLoginPhone)
                }

                override fun onHideKeyboard() {
                    hideKeyboard(dataBinding.etLoginPhone)
                }
            },
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AccountSdkLog.debug("onActivityResult : $requestCode , $resultCode")
        // Results for any other request code are ignored after logging.
        if (requestCode == 17) {
            // A non-OK result with data present falls through both branches silently.
            if (resultCode == Activity.RESULT_OK && null != data) {
                val bean =
                    data.getSerializableExtra("MOBILE_CODE_BEAN") as
                            AccountSdkMobileCodeBean?
                AccountSdkLog.debug("onActivityResult -> mobileCodeBean is $bean")
                // A missing or null bean leaves the current area code untouched.
                if (null == bean) return

                val code = bean.code
                // Unlike updateSubmitState, the phone text is passed here without trimming.
                smsViewModel.onAreaPhoneChanged(code, dataBinding.etLoginPhone.text.toString())

                // A bean code of "852" is shown as "+852".
                dataBinding.tvLoginAreacode.text = String.format("+%s", code)
            } else if (null == data) {
                AccountSdkLog.warn("onActivityResult -> data is null ")
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_login_areacode -> {
                smsViewModel.bindFragment(this)
            }

            R.id.btn_login_get_sms -> {
                val areaCode = dataBinding.tvLoginAreacode.text?.toString() ?: "+86"
                val areaCodeTemp = areaCode.replace("+", "").trim()
                val input = dataBinding.etLoginPhone.text.toString().trim()

                // The short-circuit means checkBeforeRequest runs only when the phone input passes
                // its check.
                if (AccountSdkLoginUIUtil.checkPhoneInput(baseActivity, areaCodeTemp, input) &&
                    AccountSdkLoginUtil.checkBeforeRequest(baseActivity, true)
                ) {
                    // Runs before the policy check, so it happens even if the ad-login policy
                    // callback never fires.
                    smsViewModel.prepareSmsInput()
                    val activity = baseActivity
                    if (smsViewModel.isAdLogin) {
                        // In ad login the code is sent only from the callback given to
                        // checkPolicy. The activity is captured first so the lambda does not read
                        // it again later.
                        agreeRuleViewModel.checkPolicy(activity) {
                            this.sendSmsCode(activity)
                        }
                    } else {
                        this.sendSmsCode(activity)
                    }
                }
            }

            R.id.tv_login_by_password -> {
                // Nothing happens when there is no login session.
                smsViewModel.loginSession?.let {
                    AccountSdkLoginRouter.goToPhoneLogin(v.context, it)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        smsViewModel.isEnabled = enabled
    }

    override fun onResume() {
        // The flag is restored before super.onResume. A disabled state moves focus to the phone
        // field.
        enabled = smsViewModel.isEnabled
        if (!enabled) {
            dataBinding.etLoginPhone.requestFocus()
        }
        super.onResume()
        // Here the label text is passed with its plus sign, whereas onViewCreated passes the
        // stripped code.
        AccountSdkLoginUIUtil.applyAreaCodeToPhoneInput(
            activity,
            dataBinding.tvLoginAreacode.text.toString(),
            dataBinding.etLoginPhone
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AccountSdkTipsUtil.setEditTextHint(
            dataBinding.etLoginPhone,
            getString(R.string.accountsdk_login_phone), 16
        )
        // Set every time the view is created, not only on first creation.
        smsViewModel.verifyType = 1
        val phoneExtra = smsViewModel.phoneExtra

        // With no phone number in phoneExtra, the order is the code list's static selection, then
        // the history user's phone_cc (unless empty or "0"), then the configured default, then
        // phoneExtra's areaCode. If none apply, the label keeps its layout text.
        if (phoneExtra?.phoneNumber.isNullOrEmpty()) {
            if (!AccountSdkMobilePhoneCodeActivity.selectedMobileCode.isNullOrEmpty()) {
                dataBinding.tvLoginAreacode.text =
                    String.format("+%s", AccountSdkMobilePhoneCodeActivity.selectedMobileCode)
            } else {
                val historyUser = AccountSdkPersistentHistoryUserUtil.getHistoryUser()
                if (historyUser != null && !historyUser.phone_cc.isNullOrEmpty() && historyUser.phone_cc != "0") {
                    dataBinding.tvLoginAreacode.text = String.format("+%s", historyUser.phone_cc)
                } else if (!AccountSdkConfigurationUtil.getDefaultAreaCode().isNullOrEmpty()) {
                    dataBinding.tvLoginAreacode.text =
                        String.format("+%s", AccountSdkConfigurationUtil.getDefaultAreaCode())
                } else if (!phoneExtra?.areaCode.isNullOrEmpty()) {
                    // A plus sign is added only when missing, so "886" becomes "+886" and "+886"
                    // is unchanged.
                    dataBinding.tvLoginAreacode.text = if (phoneExtra!!.areaCode!!.startsWith("+")) phoneExtra.areaCode else
                        String.format("+%s", phoneExtra.areaCode)
                }
            }
        } else if (!phoneExtra!!.areaCode.isNullOrEmpty()) {
            dataBinding.tvLoginAreacode.text = if (phoneExtra.areaCode!!.startsWith("+")) phoneExtra.areaCode else
                String.format("+%s", phoneExtra.areaCode)
        }

        // Values already held in verifyPhoneLiveData override every choice above, so previously
        // entered data is shown again when the view is rebuilt.
        val savedData = smsViewModel.verifyPhoneLiveData.value
        savedData?.let {
            if (!it.phoneCC.isNullOrEmpty()) {
                dataBinding.tvLoginAreacode.text = if (it.phoneCC.startsWith("+")) it.phoneCC else
                    String.format("+%s", it.phoneCC)
            }
            if (!it.phoneNum.isNullOrEmpty()) {
                dataBinding.etLoginPhone.setText(it.phoneNum)
            }
        }

        dataBinding.tvLoginByPassword.setOnClickListener(this)
        dataBinding.tvLoginAreacode.setOnClickListener(this)
        dataBinding.btnLoginGetSms.setOnClickListener(this)
        // Every edit re-evaluates the button state and reports the new values to the view model.
        dataBinding.etLoginPhone.addTextChangedListener(object : AccountSdkClearEditText.AfterTextChangedListener {
            override fun afterTextChanged(s: Editable) {
                updateSubmitState()
            }
        })
        // Called once directly, so the button reflects any prefilled values before the user types.
        updateSubmitState()
        initChildFragments()
        // sceneType is set on the binding before onBindingCreated receives it.
        dataBinding.sceneType = smsViewModel.sceneType
        smsViewModel.onBindingCreated(baseActivity, dataBinding)

        // Position the cursor to the end.
        dataBinding.etLoginPhone.setSelection(dataBinding.etLoginPhone.text?.length ?: 0)
        // The trim predicate removes spaces and control characters, so "+1 " yields "1".
        val code = (dataBinding.tvLoginAreacode.text?.toString() ?: "+86").replace("+", "").trim { it <= ' ' }
        AccountSdkLoginUIUtil.applyAreaCodeToPhoneInput(activity, code, dataBinding.etLoginPhone)
    }

    companion object {
        @JvmStatic
        fun newInstance(): NewAccountSdkSmsInputFragment {
            return NewAccountSdkSmsInputFragment()
        }
    }
}
