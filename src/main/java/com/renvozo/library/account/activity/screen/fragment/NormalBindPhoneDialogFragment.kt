/*
 * Runs a half-screen, two-step phone binding flow inside R.id.fragment_content: first a phone
 * input child, then a verification code child. The flow is driven by the view model's LiveData,
 * where verify data shows the code step and a bind failure returns to the input step. The back key
 * and the close buttons share one route. They first ask the current child to handle it, then step
 * back from the code step to the input step, and only then call handleBackPressed, which acts on
 * the bind UI mode. viewModel and titleBar are assigned in onViewCreated, so showStep and every
 * handler depend on that having run first.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsVerifyFragment
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsBindViewModel
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsViewModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.BindUIMode.CANCEL_AND_BIND
import com.renvozo.library.account.common.enums.BindUIMode.CHANGE_PHONE
import com.renvozo.library.account.common.enums.BindUIMode.IGNORE_AND_BIND
import com.renvozo.library.account.common.enums.BindUIMode.UNBIND_PHONE
import com.renvozo.library.account.common.enums.BindUIMode.VERIFY_BIND_PHONE
import com.renvozo.library.account.common.enums.SceneType.HALF_SCREEN
import com.renvozo.library.account.fragment.AccountSdkBaseFragment
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkKeyboardManager
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.widget.AccountHalfScreenTitleView

class NormalBindPhoneDialogFragment : AccountSdkBaseFragment(), OnKeyDownHandler {

    /**
     * Assigned in onViewCreated through the factory below; showStep and all click and key handlers
     * read it, so none of them may run before the view is created.
     */
    private lateinit var viewModel: AccountSdkSmsBindViewModel
    private lateinit var titleBar: AccountHalfScreenTitleView

    /**
     * Swaps the concrete type. A request for AccountSdkSmsViewModel returns an
     * AccountSdkSmsBindViewModel built with the activity's Application, and any other class goes
     * to the stock AndroidViewModelFactory. The cast in onViewCreated only succeeds because of
     * this substitution.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("IMPLICIT_CAST_TO_ANY")
                return if (modelClass == AccountSdkSmsViewModel::class.java) {
                    val application = requireActivity().application
                    AccountSdkSmsBindViewModel(application)
                } else {
                    ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
                        .create(modelClass)
                } as T
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null state means first creation, so a recreated fragment does not send this event
        // again.
        if (savedInstanceState == null) {
            AccountStatisApi.sendEvent(HALF_SCREEN, "12", "1", "C12A1L1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.accountsdk_login_bind_dialog_fragment, container, false)
    }

    /**
     * @return 是否已处理
     */
    private fun handleChildKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_content)
        if (fragment is OnKeyDownHandler) {
            val handled = fragment.onKeyDown(keyCode, event)
            if (handled) {
                return true
            }
        }

        if (fragment is NewAccountSdkSmsVerifyFragment) {
            showStep(null)
            return true
        }
        return false
    }

    /**
     * Only the back key is offered to the child and then to the back handling, and it is always
     * consumed. Every other key is left unconsumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleChildKeyDown(keyCode, event)) {
                return true
            }
        }
        // Reached only for a back key that neither the child nor the verify-to-input fallback
        // consumed.
        AccountStatisApi.sendEvent(HALF_SCREEN, "12", "2", "C12A2L1S6")

        // Passing true lets IGNORE_AND_BIND pop the transaction when possible instead of skipping
        // binding at once.
        handleBackPressed(true)
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) uses the overridden default factory, so the requested
        // AccountSdkSmsViewModel is really the bind subclass and this cast holds.
        viewModel = ViewModelProvider(this).get(AccountSdkSmsViewModel::class.java) as AccountSdkSmsBindViewModel
        viewModel.sceneType = HALF_SCREEN

        val activity = requireActivity()
        viewModel.loginWithSession(activity, null)

        titleBar = view.findViewById(R.id.title_bar)

        // One listener is shared by the view model, the close button and the right button, so
        // every such click runs the same child-first back sequence as onCloseClick.
        val clickListener = View.OnClickListener { onCloseClick(it) }
        viewModel.setClickListener(clickListener)
        titleBar.setOnCloseListener(clickListener)
        titleBar.setOnRightBtnClickListener(clickListener)

        // Maps the bind mode to an analytics page. Modes not listed give null, and the safe-call
        // run then skips reporting.
        when (viewModel.getBindUiMode()) {
            CANCEL_AND_BIND,
            IGNORE_AND_BIND -> AccountAccessPage(HALF_SCREEN, ScreenName.SMS_BIND)
            UNBIND_PHONE -> AccountAccessPage(HALF_SCREEN, ScreenName.SMS_UNBIND)
            VERIFY_BIND_PHONE -> AccountAccessPage(HALF_SCREEN, ScreenName.SMS_VERIFY_PHONE)
            CHANGE_PHONE -> AccountAccessPage(HALF_SCREEN, ScreenName.SMS_CHANGE_PHONE)
            else -> null
        }?.run(AccountAnalytics::reportAccountView)

        // Null data from this LiveData also shows the input step, because showStep treats null as
        // the input step.
        viewModel.verifyPhoneLiveData.observe(viewLifecycleOwner, this::onVerifyDataReceived)
        viewModel.bindFailLiveData.observe(viewLifecycleOwner, this::onInputStepRequested)

        showStep(null)
    }

    /**
     * Follows the same child-first route as the back key, but it also closes the keyboard. It
     * passes keyDown = false, so in IGNORE_AND_BIND mode a close click always skips binding rather
     * than popping.
     */
    private fun onCloseClick(v: View) {
        if (handleChildKeyDown(KeyEvent.KEYCODE_BACK, null)) {
            return
        }

        AccountSdkKeyboardManager.closeKeyboard(requireActivity())
        if (viewModel.getBindUiMode() == CANCEL_AND_BIND) {
            AccountStatisApi.sendEvent(HALF_SCREEN, "12", "2", "C12A2L1S3")
        } else {
            AccountStatisApi.sendEvent(HALF_SCREEN, "12", "2", "C12A2L1S4")
        }
        handleBackPressed(false)
    }

    private fun onVerifyDataReceived(data: AccountSdkVerifyPhoneDataBean?) {
        showStep(data)
    }

    private fun onInputStepRequested(@Suppress("UNUSED_PARAMETER") errorCode: Int?) {
        showStep(null)
    }

    /**
     * Null data selects the input step and non-null data selects the verify step. Both branches
     * replace the child in fragment_content, so only one step is hosted at a time.
     */
    private fun showStep(data: AccountSdkVerifyPhoneDataBean?) {

        val transaction = if (data == null) {
            // Set again on every return to the input step, including after a bind failure.
            viewModel.isEnabled = true
            //step: input phone
            val inputFragment = NewAccountSdkSmsInputFragment.newInstance()
            // Only IGNORE_AND_BIND toggles the title buttons: the input step gets (GONE, VISIBLE)
            // with the back icon on the right button, and the verify step gets (VISIBLE, GONE).
            // Other modes keep their buttons as they are.
            if (viewModel.getBindUiMode() == IGNORE_AND_BIND) {
                titleBar.setButtonVisibility(
                    View.GONE,
                    View.VISIBLE
                )
                titleBar.setRightImageResource(AccountSdkUiManager.getLeftBackIconRes())
            }

            // A missing UI client, or a subtitle resource id of 0, both give an empty subtitle.
            val subTitle = MTAccount.getAccountUIClient()?.run {
                if (dialogBindSubTitle != 0) {
                    getString(dialogBindSubTitle)
                } else {
                    ""
                }
            } ?: ""
            titleBar.setSubTitle(subTitle)

            childFragmentManager.beginTransaction().replace(R.id.fragment_content, inputFragment)
        } else {
            if (viewModel.getBindUiMode() == IGNORE_AND_BIND) {
                titleBar.setButtonVisibility(
                    View.VISIBLE,
                    View.GONE
                )
            }

            // The subtitle is formatted from the phone's country code and phoneEncode as carried
            // in the verify data.
            val subTitle =
                getString(R.string.accoun_verification_code_sent_via_sms, data.phoneCC,
                    data.phoneEncode)
            titleBar.setSubTitle(subTitle)

            //step: input verify code
            val verifyFragment = NewAccountSdkSmsVerifyFragment.newInstance(R.string.accountsdk_login_submit)
            AccountStatisApi.sendEvent(HALF_SCREEN, "12", "1", "C12A1L2")
            childFragmentManager.beginTransaction().replace(R.id.fragment_content, verifyFragment)
        }
        transaction.commit()
    }

    /**
     * Returns silently when fragmentTransaction() is null. CANCEL_AND_BIND pops if possible,
     * otherwise it exits binding. IGNORE_AND_BIND pops only for a key press that can pop,
     * otherwise it skips binding. Every other mode finishes the fragment.
     */
    private fun handleBackPressed(keyDown: Boolean) {
        val transaction = fragmentTransaction() ?: return
        when (viewModel.getBindUiMode()) {
            CANCEL_AND_BIND -> {
                if (transaction.canPop(this)) {
                    transaction.pop()
                } else {
                    viewModel.exitBindPhone(requireActivity(), false)
                }
            }
            IGNORE_AND_BIND -> {
                if (keyDown && transaction.canPop(this)) {
                    transaction.pop()
                } else {
                    // The cast requires the host activity to be a BaseAccountSdkActivity; any
                    // other host throws ClassCastException here.
                    viewModel.skipBindPhone(requireActivity() as BaseAccountSdkActivity)
                }
            }
            else -> finishFragment()
        }
    }
}
