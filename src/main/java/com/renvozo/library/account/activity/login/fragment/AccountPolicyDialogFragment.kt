/*
 * Shows a privacy-policy consent dialog and passes the user's choice to an
 * AccountSdkRuleViewModel. Callers set the view model and the register flag before showing it.
 * Without a view model, the dialog dismisses itself before any view exists. The layout depends on
 * an A/B flag, and the texts switch to operator-specific strings when the view model has an
 * operator set. Agree and cancel forward to the view model and clear shouldReportBack, so any
 * other teardown of the view reports a back click.
 */
package com.renvozo.library.account.activity.login.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkTipsUtil

/**
 * 同意隐私政策弹框
 */
class AccountPolicyDialogFragment : DialogFragment() {
    private var viewModel: AccountSdkRuleViewModel? = null
    /**
     * Only the two buttons clear this, so dismissals such as the back key still report "key_back"
     * in onDestroyView.
     */
    private var shouldReportBack = true
    private var isRegister = false

    fun setRegister(isRegister: Boolean) {
        this.isRegister = isRegister
    }

    fun setViewModel(viewModel: AccountSdkRuleViewModel?) {
        this.viewModel = viewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning a null view means onViewCreated never runs, so its listeners and analytics are
        // skipped.
        if (viewModel == null) {
            dismissAllowingStateLoss()
            return null
        }
        // The test flag is checked first; when it is on, the contrast flag is never queried.
        val layoutId = if (MTAccount.abTestManager().isEnabled("privacy_policy_ui_test")) {
            R.layout.account_policy_dialog_ab
        } else {
            // the contrast group is only queried, it keeps the default layout
            MTAccount.abTestManager().isEnabled("privacy_policy_ui_contrast")
            R.layout.account_policy_dialog
        }

        return inflater.inflate(layoutId, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The report takes its scene type, screen name and operator name from the view model;
        // nothing is sent when it is null.
        if (shouldReportBack) {
            viewModel?.run {
                AccountAnalytics.reportClickEvent(sceneType, getScreenName(), "key_back", false, operator?.operatorName, ScreenName.PRIVACY)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            it.setCanceledOnTouchOutside(false)

            // Without a window only the background change is skipped; the outside-touch setting
            // above still applies.
            val window = it.window ?: return@let
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel?.reportPrivacyShow()
        val operator = viewModel?.operator?.operatorName
        val cancelView = view.findViewById<TextView>(R.id.tv_cancel)
        val agreeView = view.findViewById<TextView>(R.id.tv_agree)

        // There are three cases: with an operator, the title, cancel and agree texts all change;
        // without one, only a register flow relabels the agree button; otherwise the layout's own
        // texts stay.
        if (viewModel != null && viewModel!!.isOperatorSet) {
            view.findViewById<TextView>(R.id.tv_title).setText(R.string.account_terms_of_use_and_privacy_policy_zh)
            cancelView.setText(R.string.accountsdk_cancel_zh)
            agreeView.setText(if (isRegister) R.string.account_agree_and_register_zh else R.string.account_agree_and_login_zh)
        } else if (isRegister) {
            agreeView.setText(R.string.account_agree_and_register)
        }

        AccountSdkTipsUtil.showPolicyContent(
            requireActivity(),
            view.findViewById(R.id.tv_content),
            operator,
            viewModel?.policyBean,
            viewModel?.isOperatorSet ?: false
        )

        cancelView.setOnClickListener {
            viewModel?.onPolicyCancelled()
            // This is set before dismissing so that the onDestroyView it triggers does not also
            // report a back click.
            shouldReportBack = false
            dismissAllowingStateLoss()
        }
        agreeView.setOnClickListener {
            viewModel?.onPolicyAgreed()
            shouldReportBack = false
            dismissAllowingStateLoss()
        }
    }
}
