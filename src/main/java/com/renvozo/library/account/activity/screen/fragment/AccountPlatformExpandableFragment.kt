/*
 * Shows the third-party login platform buttons for an account screen, either collapsed behind a
 * "more" button or already expanded. onViewCreated reads the LoginSession from the arguments,
 * builds a PlatformLoginDelegate over platformLayout with a disabled-platform list based on the
 * rule view model's fromType, and then hides, expands or leaves the panel collapsed. The rule view
 * model is scoped to the ancestor that findBaseFragment returns, or to the activity if there is
 * none, so the scene, operator and agreement state are shared with that owner. Clicking "more"
 * reports statistics and analytics before it expands the panel.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.delegate.PlatformLoginDelegate
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsInputFragment
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.AccountPlatformExpandableFragmentBinding
import com.renvozo.library.account.db.AccountSdkConfig
import com.renvozo.library.account.fragment.AccountSdkBaseFragment
import com.renvozo.library.account.fragment.BaseBindingAccountFragment
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.util.login.LoginSession

/**
 * 收起和展开的第三方登录平台
 *
 */
class AccountPlatformExpandableFragment :BaseBindingAccountFragment<AccountPlatformExpandableFragmentBinding>(){
    companion object {
        @JvmStatic
        fun newInstance(loginSession: LoginSession): AccountPlatformExpandableFragment {
            val fragment = AccountPlatformExpandableFragment()
            val bundle = Bundle().apply {
                // This key must match the one onViewCreated reads, or loginSession arrives as
                // null.
                putParcelable("login_session",loginSession)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Lazy, so the owner is resolved on first use, after the fragment is attached; both
     * onViewCreated and onMoreClick use this one instance.
     */
    private val mRuleViewModel : AccountSdkRuleViewModel by lazy {
        val owner: ViewModelStoreOwner = findBaseFragment() ?: requireActivity()
        ViewModelProvider(owner).get(
                AccountSdkRuleViewModel::class.java)
    }

    /**
     * Expansion only goes one way: nothing in this class shows the more button again.
     */
    private fun showAlternateLayout() {
        binding.btnMore.visibility = View.GONE
        binding.platformLayout.visibility = View.VISIBLE
    }

    override val layoutId: Int
        get() = R.layout.account_platform_expandable_fragment
    /**
     * 更多按钮的监听点击事件
     * @param v View
     */
    private fun onMoreClick(v: View) {
        reportStatistics()
        val accessPage =
                AccountAccessPage(mRuleViewModel.sceneType, mRuleViewModel.getScreenName())
                        .setElementName("more").setAgree(mRuleViewModel.isAgreed())
        // The carrier name is added only when an operator is known.
        if(mRuleViewModel.operator!=null){
            accessPage.setCarrierName(MobileOperator.getStaticsOperatorName(mRuleViewModel.operator))
        }
        AccountAnalytics.reportAccountClick(accessPage)

        showAlternateLayout()
    }

    /**
     * 上报统计
     */
    private fun reportStatistics() {
        var clickButtonId: String
        var clickPositionId: String
        // Only fromType 3 and 4 send an event; any other value returns before sending. For
        // example, fromType 3 sends button "10" with position "C10A2L1S2".
        when (mRuleViewModel.fromType) {
            4 -> {
                clickButtonId = "4"
                clickPositionId = "C4A2L1S2"
            }
            3 -> {
                clickButtonId = "10"
                clickPositionId = "C10A2L1S2"
            }
            else -> return
        }
        AccountStatisApi.sendEvent(SceneType.HALF_SCREEN, clickButtonId, "2", clickPositionId)
    }

    /**
     * 判断需要支持的第三方
     */
    private fun buildDisabledPlatforms(): List<AccountSdkPlatform> {
        val platforms = MTAccount.getDisabledPlatforms(MTAccount.getH5AccountConfigs())
        if (mRuleViewModel.fromType == 3) {

            // For fromType 3, SMS is hidden; for 4, both SMS and phone-password are, so these
            // entries come on top of the configured disabled platforms.
            platforms.add(AccountSdkPlatform.SMS)
        } else if (mRuleViewModel.fromType == 4) {

            platforms.add((AccountSdkPlatform.SMS))
            platforms.add(AccountSdkPlatform.PHONE_PASSWORD)
        }
        return platforms

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = getArguments();
        val loginSession = bundle?.getParcelable<LoginSession>("login_session")
        val delegate = PlatformLoginDelegate(requireActivity(), findBaseFragment() ?: this, binding.platformLayout, mRuleViewModel, loginSession)
        delegate.updatePlatforms(0, buildDisabledPlatforms())
        binding.btnMore.setOnClickListener { v ->
            onMoreClick(v)
        }

        // When an operator is set, the title switches to the "other login way" text.
        if(mRuleViewModel.isOperatorSet){
            binding.tvTitle.text = getString(R.string.accountsdk_other_login_way_zh)
        }
        val onlyHalfScreen = AccountSdkConfig.isOnlyHalfScreen()

        // The panel is hidden if the delegate has no platforms, or if this is a half-screen scene
        // and the config allows only half screen. Otherwise it expands at once when the config
        // says so or when only half screen is allowed, and if neither holds it stays collapsed
        // behind the more button.
        if (delegate.hasNoPlatforms()
                || (mRuleViewModel.sceneType === SceneType.HALF_SCREEN
                        && onlyHalfScreen)) {
            view.visibility=View.GONE
        } else if (AccountSdkConfig.isPlatformsExpanded()|| onlyHalfScreen) {
            showAlternateLayout()
        }

    }

    private fun findBaseFragment(): AccountSdkBaseFragment? {
        var parentFragment: Fragment? = parentFragment
        // This climbs while the grandparent is also an AccountSdkBaseFragment, so it stops at the
        // topmost one in an unbroken chain. If the direct parent is not one, the cast below gives
        // null.
        while ((parentFragment is AccountSdkBaseFragment)) {
            if (parentFragment.parentFragment !is AccountSdkBaseFragment){
                break
            }
            parentFragment = parentFragment.parentFragment
        }
        // An NewAccountSdkSmsInputFragment result is dropped, so the view model falls back to the
        // activity scope.
        if(parentFragment is NewAccountSdkSmsInputFragment){
            parentFragment = null
        }
        return parentFragment as? AccountSdkBaseFragment
    }
}
