/*
 * Shows a half-screen list of third-party login platforms. onViewCreated wires the title bar,
 * builds a PlatformLoginDelegate over the platform container with ruleViewModel and loginSession,
 * and hands that delegate to the view model's adapter for the recycler view. It also hosts
 * AccountAgreeRuleFragment and reports the page view. The close button and the back key both pop
 * the fragment transaction when they can. Close otherwise finishes the fragment, while the back
 * key then leaves the key unconsumed.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.delegate.PlatformLoginDelegate
import com.renvozo.library.account.activity.help.AccountSdkHelpCenterActivity
import com.renvozo.library.account.activity.viewmodel.AccountPlatformLoginViewModel
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.common.enums.SceneType.HALF_SCREEN
import com.renvozo.library.account.databinding.AccountsdkPlatformLoginDialogFragmentBinding
import com.renvozo.library.account.fragment.BaseBindingAccountLoginFragment
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.util.login.LoginSession

class PlatformLoginDialogFragment :
    BaseBindingAccountLoginFragment<AccountsdkPlatformLoginDialogFragmentBinding, AccountPlatformLoginViewModel>(),
    OnKeyDownHandler {
    companion object {
        /**
         * Puts the session into the arguments as a Parcelable under the key "login_session".
         */
        @JvmStatic
        fun newInstance(loginSession: LoginSession): PlatformLoginDialogFragment {
            val fragment = PlatformLoginDialogFragment()

            val bundle = Bundle()
            bundle.putParcelable("login_session", loginSession)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun getViewModelClass(): Class<AccountPlatformLoginViewModel> = AccountPlatformLoginViewModel::class.java

    override fun getLayoutId(): Int = R.layout.accountsdk_platform_login_dialog_fragment

    override val fragmentType: Int
        get() = 2

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The custom back icon is applied only when the page config asks for it; otherwise the
        // title view keeps its own icon.
        if (pageConfig.isCustomBack) {
            binding.titleView.setBackImageResource(AccountSdkUiManager.getBackImageResource())
        }

        viewModel.sceneType = HALF_SCREEN
        binding.titleView.setOnCloseListener(this::onCloseClick)
        if (AccountSdkUiManager.isHelpVisible()) {
            binding.titleView.setRightButton(
                AccountSdkUiManager.getHelpImageResource(),
                View.OnClickListener(this::onHelpClick)
            )
        }
        val delegate = PlatformLoginDelegate(
            requireActivity(),
            this,
            binding.platformLayout.platformContainer,
            ruleViewModel,
            loginSession
        )
        delegate.updatePlatforms(3, null)
        // Tapping the more button reveals the full platform container and hides the button itself.
        binding.platformLayout.moreButton.setOnClickListener(this::onRetryClick)
        // When the delegate has no platforms, the whole platform row is hidden, including the more
        // button.
        if (delegate.hasNoPlatforms()) {
            binding.platformLayout.root.visibility = View.GONE
        }
        val adapter = viewModel.createAdapter(delegate)
        binding.recyclerView.adapter = adapter
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
            .commit()
        // Records the agreement state as it is when the view is created.
        AccountAnalytics.reportAccountView(pageConfig.createAccessPage(ruleViewModel.isAgreed()))
        AccountStatisApi.sendStatistic(
            HALF_SCREEN,
            "2",
            null,
            "C2A1L0",
            null,
            loginSession.reason,
            loginSession.condition
        )
    }

    /**
     * Sends the event before super.onDestroy on every destroy, including one caused by recreation.
     */
    override fun onDestroy() {
        AccountStatisApi.sendEvent(HALF_SCREEN, "2", "2", "C2A2L8")
        super.onDestroy()
    }

    /**
     * 用户点击关闭按钮
     */
    private fun onCloseClick(v: View) {
        val model = ruleViewModel
        // Uses "back" here and "key_back" in onKeyDown, so the report tells the close button apart
        // from the hardware back key.
        AccountAnalytics.reportBackClick(
            ScreenName.PLATFORM,
            "back",
            model.isAgreed()
        )

        // A null transaction, or one that cannot pop this fragment, falls through to
        // finishFragment.
        val transaction = fragmentTransaction()
        if (null != transaction && transaction.canPop(this)) {
            transaction.pop()
        } else {
            finishFragment()
        }
    }

    private fun onHelpClick(v: View) {
        val model = ruleViewModel
        AccountAnalytics.reportClickEvent(
            ScreenName.PLATFORM,
            "help",
            model.isAgreed()
        )

        val context = v.context
        AccountSdkHelpCenterActivity.start(context, 7)
    }

    private fun onRetryClick(view: View) {
        binding.platformLayout.platformContainer.visibility = View.VISIBLE
        binding.platformLayout.moreButton.visibility = View.GONE
    }

    /**
     * Reports the back click even when nothing is popped. It never finishes the fragment: it
     * returns false when there is nothing to pop, leaving the key to the host.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        AccountAnalytics.reportBackClick(
            ScreenName.PLATFORM,
            "key_back",
            ruleViewModel.isAgreed()
        )

        var consume = false
        val transaction = fragmentTransaction()
        if (transaction != null) {
            if (transaction.canPop(this)) {
                transaction.pop()
                consume = true
            }
        }
        return consume
    }

}
