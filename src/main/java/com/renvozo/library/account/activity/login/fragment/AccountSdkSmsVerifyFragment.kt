/*
 * Shows an SMS code entry screen that shares a view model with its parent fragment, or with its
 * activity when there is no parent. The layout is inflated once and kept, and its buttons are
 * styled from an optional ad-login session. Typing at least four characters enables the submit
 * button and sends the code on its own; tapping the button sends it too. LiveData from the view
 * model drives the resend countdown label, clears the input and shows hint messages. A back press
 * while a code can still be sent opens a confirmation dialog, and a flag stops that dialog from
 * reopening when the back key is passed on.
 */
package com.renvozo.library.account.activity.login.fragment

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.screen.fragment.OnKeyDownHandler
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsViewModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.fragment.AccountSdkBaseFragment
import com.renvozo.library.account.util.AccountSdkCaptchaUtil
import com.renvozo.library.account.util.AccountSdkTipsUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import com.renvozo.library.account.widget.AccountSdkLoginBaseDialog
import com.renvozo.library.account.widget.UpdatableUI
import kotlin.jvm.JvmStatic

/**
 * 手机短信验证
 * 1. 输入验证码
 * 2. 点击登录
 */
open class AccountSdkSmsVerifyFragment : AccountSdkBaseFragment(), View.OnClickListener, OnKeyDownHandler {
    private var rootView: View? = null

    private lateinit var viewModel: AccountSdkSmsViewModel
    private lateinit var tvLoginTime: TextView
    private lateinit var btnStartVerify: TextView
    private var inputCodeView: EditText? = null
    private var isKeyBackHandled = false

    private var isFirstResume = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoping to the parent fragment or activity lets other screens with the same owner see
        // the same view model state.
        viewModel = ViewModelProvider(parentFragment ?: requireActivity()).get(AccountSdkSmsViewModel::class.java)

        // The view is inflated once and returned again whenever the view is recreated, so
        // initInputView must not attach a second TextWatcher to it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.accountsdk_ad_login_screen_sms_verify_fragment, container, false)
        }
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.verifyType = 2
        isKeyBackHandled = false
        btnStartVerify = view.findViewById(R.id.btn_login_get_sms)
        val tvLoginVoice: TextView = view.findViewById(R.id.tv_login_voice_code)
        tvLoginTime = view.findViewById(R.id.tv_remain_time)

        // An empty title, a zero colour or a null drawable leaves the layout's default in place.
        viewModel.adLoginSession?.let { session ->
            session.btnTitle.takeIf { it.isNotEmpty() }?.let { btnStartVerify.text = it }
            session.btnTextColor.takeIf { it != 0 }?.let { btnStartVerify.setTextColor(it) }
            session.otherBtnTextColor.takeIf { it != 0 }?.let { tvLoginVoice.setTextColor(it) }
            session.btnBackgroundDrawable?.let { btnStartVerify.background = it }
        }

        (btnStartVerify as UpdatableUI).update(false)
        // The button stays disabled until the input reaches four characters in afterTextChanged.
        btnStartVerify.isEnabled = false
        // The voice code entry is shown only when the view model needs a policy check.
        tvLoginVoice.visibility = if (viewModel.needPolicyCheck) View.VISIBLE else View.GONE
        tvLoginVoice.setOnClickListener(this)
        tvLoginTime.setOnClickListener(this)
        observeViewModel()
        viewModel.startCountdown(60L)
        initInputView(view)

        // getInt returns 0 for a missing key, so 0 keeps the current text. A non-zero resource
        // overrides the session title set above, because it runs later.
        arguments?.getInt("text_btn_title")?.let {
            if (it != 0) btnStartVerify.text = getString(it)
        }

        btnStartVerify.setOnClickListener(this)
        viewModel.hintLiveData.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                viewModel.showErrorMessage(requireActivity() as BaseAccountSdkActivity, it)
            }
        }
    }

    private fun applyVoiceFlag(flag: Boolean) {
        viewModel.setPolicyAgreed(flag)
    }

    private fun initInputView(view: View) {
        // When the view is reused, inputCodeView is already set, so the hint and the watcher are
        // added only on the first call.
        val isFirstInit = inputCodeView == null
        inputCodeView = view.findViewById(R.id.et_input_code)
        if (isFirstInit) {
            AccountSdkTipsUtil.setEditTextHint(inputCodeView, getString(R.string.accountsdk_login_verify), 16)
            inputCodeView?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // For example, typing the fourth character enables the button and submits the
                    // code. Any later change that keeps the length at four or more submits again.
                    val enabled = s.length >= 4
                    (btnStartVerify as UpdatableUI).update(enabled)
                    btnStartVerify.isEnabled = enabled
                    // Submit automatically once enough digits are entered
                    if (s.length >= 4) {
                        submitVerifyCode(false)
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
        }
    }

    private fun observeViewModel() {
        // Only in the AD_HALF_SCREEN scene is the countdown text tinted with the session's button
        // background colour. A missing colour or 0 is ignored.
        if (viewModel.sceneType == SceneType.AD_HALF_SCREEN) {
            (viewModel.adLoginSession?.btnBackgroundColor ?: 0).takeIf { it != 0 }?.let { tvLoginTime.setTextColor(it) }
        }

        viewModel.countdownLiveData.observe(viewLifecycleOwner) { countdown ->
            if (countdown >= 0) {
                tvLoginTime.text = resources.getString(R.string.accountsdk_count_down_seconds, countdown / 1000)
                tvLoginTime.isClickable = false
            } else {
                tvLoginTime.text = resources.getString(R.string.accountsdk_login_request_again)
                tvLoginTime.isClickable = true
            }
        }

        viewModel.enableLiveData.observe(viewLifecycleOwner) {
            // Clearing the text triggers afterTextChanged with length 0, which disables the submit
            // button again.
            inputCodeView?.setText("")
        }
    }

    private fun showQuitDialog(activity: Activity, event: KeyEvent?) {
        // Analytics run only on the SMS_VERIFY screen. Otherwise currentPage is null and every
        // report below is skipped through the safe calls.
        var currentPage: AccountAccessPage? = if (viewModel.analyticsScreenName == ScreenName.SMS_VERIFY) {
            AccountAccessPage(viewModel.sceneType, viewModel.analyticsScreenName)
                .setCurrentAlert(ScreenName.QUIT_SMS_ALERT)
                .also {
                    AccountAnalytics.reportAccountView(it)
                }
        } else null
        AccountSdkLoginBaseDialog.Builder(activity)
            .setCancelable(false)
            .setTitle(activity.resources.getString(R.string.accountsdk_login_dialog_title))
            .setContent(activity.resources.getString(R.string.accountsdk_login_verify_dialog_content))
            .setLeftText(activity.resources.getString(R.string.accountsdk_back))
            .setRightText(activity.resources.getString(R.string.accountsdk_login_verify_dialog_cancel))
            .setCancelableOnTouchOutside(true)
            .setOnDialogItemClick(object : AccountSdkLoginBaseDialog.OnDialogItemClick {
                override fun onLeftBtnClick() {
                    currentPage?.setElementName("back")?.let { AccountAnalytics.reportAccountClick(it) }
                    // The flag is set before the key is forwarded, so if the activity passes the
                    // back key to onKeyDown here, it returns false instead of showing the dialog
                    // again.
                    isKeyBackHandled = true
                    // This passes true only when a real key event started the dialog.
                    applyVoiceFlag(event != null && true)
                    // When no event was given, a new ACTION_DOWN back event is created so the
                    // activity still receives one.
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, event ?: KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                    // Clearing the page after a button report stops the dismiss listener from also
                    // reporting key_back.
                    currentPage = null
                }

                override fun onRightBtnClick() {
                    currentPage?.setElementName("hold")?.let { AccountAnalytics.reportAccountClick(it) }
                    currentPage = null
                }

                override fun onPolicyClick() {}
            })
            .build()
            .apply {
                setOnDismissListener {
                    currentPage?.setElementName("key_back")?.let { AccountAnalytics.reportAccountClick(it) }
                    currentPage = null
                }
                show()
            }
    }

    /** 提交验证码进行校验。*/
    private fun submitVerifyCode(isDialog: Boolean) {
        (activity as BaseAccountSdkActivity?)?.takeIf { AccountSdkLoginUtil.checkCanRequest(it, true) }?.let { activity ->
            viewModel.sendCaptchaCode(activity, inputCodeView!!.text.toString(), isDialog, object : AccountSdkCaptchaUtil.OnKeyboardCallback {
                // The view model shows and hides the keyboard through these callbacks. A submit
                // happens only when the activity exists and checkCanRequest accepts it; otherwise
                // nothing is sent.
                override fun onShowKeyboard() = showKeyboard(inputCodeView)

                override fun onHideKeyboard() = hideKeyboard(inputCodeView)
            })
        }
    }

    /**
     * The non-null assertion throws if this is called before initInputView has set the field.
     */
    override fun getCodeInput() = inputCodeView!!

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login_get_sms -> submitVerifyCode(true)
            R.id.tv_login_voice_code -> {
                // The input is cleared before the register flow starts, which also disables the
                // submit button.
                inputCodeView?.setText("")
                activity?.let { viewModel.onRegisterClick(it as BaseAccountSdkActivity) }
            }
            R.id.tv_remain_time -> {
                viewModel.onLoginClick(activity as BaseAccountSdkActivity)
            }
        }
    }

    /**
     * The back key is consumed (true) only while a code can be sent and the dialog has not already
     * let it through. In every other case, false leaves the key to the caller.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewModel.isCodeSendable) {
                if (!isKeyBackHandled) {
                    val activity = requireActivity()
                    showQuitDialog(activity, event)
                    return true
                }
            }
        }
        return false
    }

    override fun onResume() {
        // isFirstResume makes sure firstResume is set only on this instance's first onResume,
        // before the superclass runs.
        if (isFirstResume) {
            firstResume = true
            isFirstResume = false
        }
        super.onResume()
    }

    companion object {
        @JvmStatic
        fun newInstance() = AccountSdkSmsVerifyFragment()
    }
}
