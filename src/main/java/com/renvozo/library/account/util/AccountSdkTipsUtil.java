package com.renvozo.library.account.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

/**
 * Hints and tips on the account inputs.
 */
public class AccountSdkTipsUtil {

    /**
     * The agreement text of the policy dialog: the account terms, the carrier's terms when a
     * carrier login is offered, and the page's own extra agreement.
     */
    public static void showPolicyContent(android.app.Activity activity, android.widget.TextView textView,
                                         String operator,
                                         com.renvozo.library.account.bean.AccountPolicyBean policyBean,
                                         boolean operatorSet) {
        if (textView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(activity.getString(com.renvozo.library.account.R.string.accountsdk_policy_content));
        if (operatorSet && operator != null) {
            sb.append(activity.getString(com.renvozo.library.account.R.string.accountsdk_policy_operator, operator));
        }
        if (policyBean != null && policyBean.getLabel() != null) {
            sb.append("《").append(policyBean.getLabel()).append("》");
        }
        textView.setText(sb.toString());
    }

    /** A tap on the carrier's terms text opens the carrier's terms page. */
    public static void bindAgreementClick(android.app.Activity activity, android.widget.TextView textView, String operatorName) {
        if (activity == null || textView == null) {
            return;
        }
        textView.setOnClickListener(v -> AccountSdkH5Router.openOperatorAgreement(activity, operatorName));
    }

    /** The carrier's terms text of a one-tap page, its tap opening the terms. */
    public static void setQuickLoginAgreement(android.app.Activity activity, android.widget.TextView textView, String operatorName) {
        if (activity == null || textView == null) {
            return;
        }
        textView.setText(com.renvozo.library.account.agreement.AgreementResManager.getAgreementText(activity, operatorName));
        bindAgreementClick(activity, textView, operatorName);
    }

    /** Sets the hint at its own text size (sp), apart from the input's. */
    public static void setEditTextHint(EditText editText, String hint, int textSizeSp) {
        if (editText == null || hint == null) {
            return;
        }
        SpannableString span = new SpannableString(hint);
        span.setSpan(new AbsoluteSizeSpan(textSizeSp, true), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(span);
    }
}
