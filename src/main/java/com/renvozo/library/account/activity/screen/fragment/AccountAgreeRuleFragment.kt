/*
 * Shows the agreement check box and policy text of a login page, and keeps the box and the shared
 * agreed state in step in both directions. The text is built once, when the view is created, from
 * the rule view model's operator name, policy bean and operator flag. The box starts from isAgreed
 * and afterwards follows agreedLiveData.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel
import com.renvozo.library.account.fragment.AccountSdkBaseFragment
import com.renvozo.library.account.util.AccountSdkTipsUtil

/**
 * The agreement line of a login page: a box to agree to the terms and the terms' names. Its state
 * is the page's AccountSdkRuleViewModel (the parent fragment's, else the activity's).
 */
class AccountAgreeRuleFragment : AccountSdkBaseFragment() {

    /**
     * Lazy, so parentFragment is read only after the fragment is attached. A nested page shares
     * its parent fragment's state; a top-level page shares the activity's.
     */
    private val ruleViewModel by lazy {
        ViewModelProvider(parentFragment ?: requireActivity()).get(AccountSdkRuleViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.accountsdk_agree_rule_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val box = view.findViewById<CheckBox>(R.id.cb_agree_rule)
        val text = view.findViewById<TextView>(R.id.tv_agree_rule)
        AccountSdkTipsUtil.showPolicyContent(
            requireActivity(), text, ruleViewModel.operator?.operatorName, ruleViewModel.policyBean, ruleViewModel.isOperatorSet
        )
        box.isChecked = ruleViewModel.isAgreed()
        // Each direction compares before writing, so a value set by the observer is not written
        // back again, and no loop starts.
        box.setOnCheckedChangeListener { _, checked ->
            if (checked != ruleViewModel.isAgreed()) {
                ruleViewModel.agreedLiveData.value = checked
            }
        }
        // Bound to viewLifecycleOwner, so the observer is removed with the view rather than with
        // the fragment.
        ruleViewModel.agreedLiveData.observe(viewLifecycleOwner) { agreed ->
            if (box.isChecked != agreed) {
                box.isChecked = agreed
            }
        }
    }
}
