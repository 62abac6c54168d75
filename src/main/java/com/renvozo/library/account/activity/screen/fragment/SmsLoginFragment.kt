/*
 * Runs a half-screen SMS login flow that swaps a child fragment inside fragment_content between a
 * phone-input page and a code-verify page. The shared view model drives the swap. A non-null
 * verifyPhoneLiveData value shows the verify page, while a bind failure, a phone reset or a login
 * success away from the input page brings the input page back. Back presses, the close button and
 * the help button each check which child is showing to pick the analytics screen, and to decide
 * whether to step back to input or close this fragment. A custom factory makes requests for the
 * generic SMS view model type yield the login implementation.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.help.AccountSdkHelpCenterActivity
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsVerifyFragment
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsLoginViewModel
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsViewModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.AccountsdkLoginSmsFragmentBinding
import com.renvozo.library.account.fragment.BaseBindingAccountLoginFragment
import com.renvozo.library.account.util.AccountSdkKeyboardManager
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.util.login.LoginSession

class SmsLoginFragment : BaseBindingAccountLoginFragment<AccountsdkLoginSmsFragmentBinding, AccountSdkSmsViewModel>(),
    OnKeyDownHandler {

    /**
     * Returns 4, matching the "4" passed as the first argument to the statistic calls in this
     * class.
     */
    override fun getLoginType(): Int = 4

    override fun getLayoutId(): Int = R.layout.accountsdk_login_sms_fragment

    override fun getViewModelClass(): Class<AccountSdkSmsViewModel> = AccountSdkSmsViewModel::class.java

    public override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        // The factory is built from the hosting activity's application, so requireActivity throws
        // if the fragment is not yet attached.
        return object : ViewModelProvider.AndroidViewModelFactory(requireActivity().application) {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Requests for the generic SMS view model get the login-specific implementation
                val smsModelClass =
                    if (modelClass === AccountSdkSmsViewModel::class.java) AccountSdkSmsLoginViewModel::class.java else modelClass
                // The cast holds only while the substituted login class is assignable to the
                // requested AccountSdkSmsViewModel type.
                @Suppress("UNCHECKED_CAST")
                return super.create(smsModelClass) as T
            }
        }
    }

    override fun onLoginSuccess(loginSuccessBean: AccountSdkLoginSuccessBean) {
        super.onLoginSuccess(loginSuccessBean)
        // After a successful login on the verify page, a fresh input page replaces it. On the
        // input page the child is left as is.
        if (!isSmsInputShowing) {
            switchContent(null)
        }
    }

    override fun onPlatformLoginSuccess(platform: String, loginSuccessBean: AccountSdkLoginSuccessBean) {
        super.onPlatformLoginSuccess(platform, loginSuccessBean)
        // Only an empty platform name resets the phone state here. The number is cleared both in
        // the live data bean and in phoneExtra.
        if (!isSmsInputShowing && platform.isEmpty()) {
            viewModel.verifyPhoneLiveData.value?.phoneNum = ""
            viewModel.phoneExtra?.phoneNumber = null
            switchContent(null)
        }
    }

    /**
     * This is the same reset as the empty-platform case above, with no platform check.
     */
    override fun resetPhoneState() {
        if (!isSmsInputShowing) {
            viewModel.verifyPhoneLiveData.value?.phoneNum = ""
            viewModel.phoneExtra?.phoneNumber = null
            switchContent(null)
        }
    }

    /**
     * This is false when the container is empty or holds the verify page.
     */
    private val isSmsInputShowing: Boolean
        get() = childFragmentManager.findFragmentById(R.id.fragment_content) is NewAccountSdkSmsInputFragment

    /**
     * The fragment transaction object gets the first chance to consume back. Otherwise the close
     * is reported and the fragment closes, delayed 60 ms via the top bar when the soft keyboard is
     * showing.
     */
    private fun handleBack() {
        val fragmentTransaction = fragmentTransaction()
        if (fragmentTransaction != null && fragmentTransaction.handleBack(this)) {
            fragmentTransaction.performBack()
        } else {
            AccountStatisApi.sendEvent(SceneType.HALF_SCREEN, "4", "2", "C4A2L1S3")
            if (AccountSdkKeyboardManager.isKeyboardShowing(requireActivity())) {
                binding.topBar.postDelayed({ closeFragment() }, 60)
            } else {
                closeFragment()
            }
        }
    }

    /**
     * Reports a back key as consumed and other keys as not handled. A back the child or page switch did not handle falls
     * through to handleBack.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        if (handleKeyEvent(keyCode, event)) {
            return true
        }
        handleBack()
        return true
    }

    /**
     * The showing child gets the key first. Otherwise the verify page is consumed by switching
     * back to input, and the input page returns false so the caller closes.
     */
    private fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        val fragmentById = childFragmentManager.findFragmentById(R.id.fragment_content)
        if (fragmentById is OnKeyDownHandler && fragmentById.onKeyDown(keyCode, event)) {
            return true
        }
        // A real key event with a non-zero downTime counts as "key_back". A null event from the
        // close button counts as "back".
        val how: String = if (event != null && event.downTime != 0L) {
            "key_back"
        } else {
            "back"
        }
        if (isSmsInputShowing) {
            AccountAnalytics.reportHalfScreenClick(ScreenName.SMS, how, ruleViewModel.analyticsLabel())
            return false
        }
        AccountAnalytics.reportHalfScreenClick(ScreenName.SMS_VERIFY, how)
        switchContent(null)
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The rule view model and scene type are set before loginWithSession, so the session login
        // runs with them in place.
        viewModel.ruleViewModel = ruleViewModel
        viewModel.sceneType = SceneType.HALF_SCREEN
        viewModel.loginWithSession(requireActivity(), loginSession)
        binding.topBar.setOnCloseListener { onCloseClicked(it) }
        if (AccountSdkUiManager.isHelpEnabled()) {
            binding.topBar.setRightButton(AccountSdkUiManager.getHelpIcon()) { onHelpClicked(it) }
        }

        AccountStatisApi.sendHalfScreenStatistic("4", loginSession.fromScene, "C4A1L1")
        viewModel.verifyPhoneLiveData.observe(viewLifecycleOwner) { onVerifyPhoneDataChanged(it) }
        viewModel.bindFailLiveData.observe(viewLifecycleOwner) { onResetRequested(it) }
        switchContent(null)
        AccountAnalytics.reportAccountView(pageConfig.createAccessPage(ruleViewModel.analyticsLabel()))
    }

    /**
     * A null event is passed, so handleKeyEvent reports this as "back". A false result means the
     * input page is showing and the fragment should close.
     */
    private fun onCloseClicked(view: View) {
        if (!handleKeyEvent(KeyEvent.KEYCODE_BACK, null)) {
            handleBack()
        }
    }

    private fun onHelpClicked(v: View) {
        if (isSmsInputShowing) {
            AccountAnalytics.reportHalfScreenClick(ScreenName.SMS, "help", ruleViewModel.analyticsLabel())
        } else {
            AccountAnalytics.reportHalfScreenClick(ScreenName.SMS_VERIFY, "help")
        }
        // With no phoneExtra, the help page opens with area code "86" and an empty number.
        AccountSdkHelpCenterActivity.startWithPhone(
            v.context,
            2,
            viewModel.phoneExtra?.areaCode ?: "86",
            viewModel.phoneExtra?.phoneNumber ?: ""
        )
    }

    private fun onVerifyPhoneDataChanged(verifyPhoneBean: AccountSdkVerifyPhoneDataBean?) {
        switchContent(verifyPhoneBean)
    }

    /**
     * The emitted value is ignored, and any emission returns to the input page.
     */
    private fun onResetRequested(integer: Int?) {
        switchContent(null)
    }

    /**
     * Each call builds a new child, even when the same page type is already showing. commit is
     * asynchronous, so isSmsInputShowing reflects the new child only after the transaction has
     * run.
     */
    private fun switchContent(verifyPhone: AccountSdkVerifyPhoneDataBean?) {
        val fragment = if (verifyPhone != null) {
            if (pageConfig.isCustomBack) {
                binding.topBar.setBackImageResource(
                    AccountSdkUiManager.getBackIconForVerify()
                )
            }
            AccountAnalytics.reportAccountView(AccountAccessPage(SceneType.HALF_SCREEN, ScreenName.SMS_VERIFY))
            AccountStatisApi.sendHalfScreenStatistic("4", loginSession.fromScene, "C4A1L2")
            // The hint is cleared only when moving to the verify page.
            viewModel.hintLiveData.setValue("")
            NewAccountSdkSmsVerifyFragment.newInstance()
        } else {
            if (pageConfig.isCustomBack) {
                binding.topBar.setBackImageResource(
                    AccountSdkUiManager.getBackIconForInput()
                )
            }
            NewAccountSdkSmsInputFragment.newInstance()
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_content, fragment)
            .commit()
    }

    companion object {
        @JvmStatic
        fun newInstance(loginSession: LoginSession): SmsLoginFragment {
            // The session goes into the arguments bundle under "login_session", which Android
            // keeps across fragment recreation, unlike constructor parameters.
            return SmsLoginFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("login_session", loginSession)
                }
            }
        }
    }
}
