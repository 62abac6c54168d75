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
