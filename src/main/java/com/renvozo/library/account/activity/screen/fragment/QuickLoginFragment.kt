/*
 * Shows the half-screen quick login page for the detected mobile operator, with one-tap login,
 * phone login, help and close actions, plus child fragments for platform login and agreement
 * rules. onViewCreated closes the page when no operator is found; otherwise it gives the operator
 * to both view models, wires the buttons and reports the view. A login tap waits for
 * ruleViewModel.checkAgreement to call back, then observes a token request: a null token shows the
 * token-fail dialog and a token goes to viewModel.quickLogin, both with onDialogItemClick, which
 * starts SMS login. SMS login opens SmsLoginFragment only through LoginActionHandler.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.help.AccountSdkHelpCenterActivity
import com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.AccountSdkQuickLoginDialogBinding
import com.renvozo.library.account.fragment.BaseBindingAccountLoginFragment
import com.renvozo.library.account.inner.LoginActionHandler
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.BaseToken
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.util.MobileOperatorUtil
import com.renvozo.library.account.util.login.LoginSession

class QuickLoginFragment : BaseBindingAccountLoginFragment<AccountSdkQuickLoginDialogBinding, AccountQuickLoginViewModel>(), OnKeyDownHandler {

    companion object {
        @JvmStatic
        fun newInstance(loginSession: LoginSession): QuickLoginFragment {
            val fragment = QuickLoginFragment().apply {
                arguments = Bundle().also {
                    it.putParcelable("login_session", loginSession)
                }
            }
            return fragment
        }
    }

    /**
     * One callback is given to both the token-fail dialog and quickLogin, so either one leads into
     * the same SMS login path.
     */
    private val onDialogItemClick: () -> Unit = {
        startSmsLogin()
    }

    override fun getScreenType(): Int = 3

    override fun getViewModelClass(): Class<AccountQuickLoginViewModel> = AccountQuickLoginViewModel::class.java

    override fun getLayoutId() = R.layout.account_sdk_quick_login_dialog

    /**
     * Quick-login networking is switched off again when the view goes away, matching the call in
     * onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        //关闭快登.
        QuickLoginNetworkMonitor.setEnabled(false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mobileOperator = MobileOperatorUtil.getCurrentOperator(activity)
        // Returning here leaves every button without a listener and skips both child fragments.
        if (mobileOperator == null) {
            //没有检测到移动运营商.
            closeFragment()
            return
        }

        if (pageConfig.isCustomBack) {
            //设置头部的关闭按钮
            binding.titleView.setBackImageResource(AccountSdkUiManager.getCloseIconRes())
        }

        // The operator must reach the view model before the listeners run, because onKeyDown and
        // closeFragment read it back through getMobileOperator.
        viewModel.sceneType = SceneType.HALF_SCREEN
        viewModel.setMobileOperator(mobileOperator)
        ruleViewModel.operator = mobileOperator
        QuickLoginNetworkMonitor.setEnabled(false)


        //设置头部的关闭按钮.
        binding.titleView.setOnCloseListener { onBackClick(mobileOperator, it) }
        // The help button is added only when the UI manager allows it.
        if (AccountSdkUiManager.isShowHelpIcon()) {
            //如果允许需要显示右边按钮.
            binding.titleView.setRightButton(AccountSdkUiManager.getHelpIconRes()) { onHelpClick(mobileOperator, it) }
        }

        //两个按钮
        binding.textLogin.btnLoginWithPhone.setOnClickListener { onPhoneLoginClick(mobileOperator, it) }
        binding.textLogin.btnLoginQuick.setOnClickListener { onLoginClick(mobileOperator, it) }

        AccountStatisApi.sendHalfScreenStatisticWithValue("10", loginSession.fromScene, "C10A1L1", MobileOperator.getStaticsOperatorName(mobileOperator))

        AccountAnalytics.reportAccountView(
            pageConfig.createAccessPage(ruleViewModel.getAgreementState())
                .withOperator(MobileOperator.getStaticsOperatorName(mobileOperator))
        )
        // The platform fragment is replaced on every view creation.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.fly_platform_login,
                AccountPlatformExpandableFragment.newInstance(loginSession)
            )
            .commit()


        // The agreement fragment is added only when the container holds none, so one restored
        // after re-creation is kept and not duplicated.
        if (childFragmentManager.findFragmentById(R.id.fragment_agree_rule_content) == null) {
            childFragmentManager.beginTransaction()
                .add(
                    R.id.fragment_agree_rule_content,
                    AccountAgreeRuleFragment()
                )
                .commit()
        }


    }

    private fun onBackClick(operator: MobileOperator, view: View) {
        AccountAnalytics.reportHalfScreenClick(
            ScreenName.QUICK,
            "back",
            ruleViewModel.getAgreementState(),
            MobileOperator.getStaticsOperatorName(operator)
        )

        closeFragment()
    }

    private fun onHelpClick(operator: MobileOperator, v: View) {
        AccountAnalytics.reportHalfScreenClick(
            ScreenName.QUICK,
            "help",
            ruleViewModel.getAgreementState(),
            MobileOperator.getStaticsOperatorName(operator)
        )

        // Opens the help center from the tapped view's context with fixed arguments.
        AccountSdkHelpCenterActivity.startWithPhone(v.context, AccountSdkHelpCenterActivity.FROM_LOGIN, "86", "")
    }

    private fun onPhoneLoginClick(operator: MobileOperator, view: View) {
        AccountAnalytics.reportHalfScreenClick(
            ScreenName.QUICK,
            "phone",
            ruleViewModel.getAgreementState(),
            MobileOperator.getStaticsOperatorName(operator)
        )

        AccountStatisApi.sendEventWithValue(
            SceneType.HALF_SCREEN,
            "10",
            "2",
            "C10A2L1S3",
            MobileOperator.getStaticsOperatorName(operator)
        )
        startSmsLogin()
    }

    private fun onLoginClick(operator: MobileOperator, view: View) {
        AccountAnalytics.reportHalfScreenClick(
            ScreenName.QUICK,
            "login",
            ruleViewModel.getAgreementState(),
            MobileOperator.getStaticsOperatorName(operator)
        )

        // A detached fragment returns quietly; an attached host that is not a
        // BaseAccountSdkActivity would make this cast throw.
        val activity = activity as BaseAccountSdkActivity? ?: return
        // Quick login starts only if checkAgreement invokes this callback.
        ruleViewModel.checkAgreement(activity) {
            startQuickLogin(activity, operator)
        }
    }

    /**
     * 开启快登.
     */
    private fun startQuickLogin(activity: BaseAccountSdkActivity, operator: MobileOperator) {
        AccountStatisApi.sendEventWithValue(
            SceneType.HALF_SCREEN,
            "10",
            "2",
            "C10A2L1S1",
            MobileOperator.getStaticsOperatorName(operator)
        )
        // Each call adds a new observer tied to the view lifecycle, and results are handled only
        // while the view exists.
        viewModel.requestToken(activity, operator, "half")
            .observe(viewLifecycleOwner, {
                onQuickLoginResult(activity, operator, it)
            })
    }

    private fun onQuickLoginResult(
        activity: BaseAccountSdkActivity,
        operator: MobileOperator,
        it: BaseToken?
    ) {
        if (it == null) {
            // No token means the operator step failed, so the dialog is shown instead of logging
            // in.
            viewModel.showTokenFailDialog(activity, onDialogItemClick)
        } else {
            viewModel.quickLogin(activity, operator, it, null, false, onDialogItemClick)
        }
    }


    private fun startSmsLogin() {
        // The SMS page opens only when handleAction invokes this callback.
        LoginActionHandler.handleAction(requireActivity(), AccountSdkPlatform.SMS) { openSmsLoginFragment() }
    }

    private fun openSmsLoginFragment() {
        val tr = fragmentTransaction()
        // A null fragment transaction leaves this page shown.
        tr?.switchFragment(
            this@QuickLoginFragment,
            SmsLoginFragment.newInstance(loginSession)
        )
    }

    /**
     * Only reports events and takes the operator from the view model rather than a captured value;
     * unlike the title close button it does not call closeFragment.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        AccountAnalytics.reportHalfScreenClick(
            ScreenName.QUICK,
            "key_back",
            ruleViewModel.getAgreementState(),
            MobileOperator.getStaticsOperatorName(viewModel.getMobileOperator())
        )

        AccountStatisApi.sendEventWithValue(
            SceneType.HALF_SCREEN,
            "10",
            "2",
            "C10A2L1S5",
            MobileOperator.getStaticsOperatorName(viewModel.getMobileOperator())
        )
        //快登的返回事件这里不消耗，不消耗的意思就是退出activity，消耗的意思是执行快登的返回事件.
        return false
    }

    override fun closeFragment() {
        // Sent on every close, including the early close when no operator was detected and the
        // title back button.
        AccountStatisApi.sendHalfScreenStatisticWithValue("10", loginSession.fromScene, "C10A2L1S4", MobileOperator.getStaticsOperatorName(viewModel.getMobileOperator()))
        val tr = fragmentTransaction()
        // Pops this fragment when the transaction allows it; otherwise the base class closes it.
        if (tr != null && tr.canPopBack(this)) {
            //显示了登录，就取消登录.
            tr.popBack()
        } else {
            super.closeFragment()
        }
    }
}
