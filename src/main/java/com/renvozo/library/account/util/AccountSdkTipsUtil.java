package com.renvozo.library.account.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

/**
 * Hints and tips on the account inputs.
 */
public class AccountSdkTipsUtil {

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
