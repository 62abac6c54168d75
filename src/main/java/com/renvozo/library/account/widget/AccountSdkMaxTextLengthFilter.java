/*
 * An InputFilter that caps an input at max characters by trimming what is typed or pasted. With
 * showTip, it shows a toast naming the limit each time it trims.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.renvozo.library.account.R;

/**
 * Keeps an input to at most max characters; with showTip, says so when typing goes past it.
 */
public class AccountSdkMaxTextLengthFilter implements InputFilter {
    private final Context context;
    private final int max;
    private final boolean showTip;

    public AccountSdkMaxTextLengthFilter(Context context, int max, boolean showTip) {
        this.context = context;
        this.max = max;
        this.showTip = showTip;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the room left once the replaced range is removed. For max 11 with 10 characters
        // present and nothing selected, keep is 1, so pasting 3 characters keeps only the first.
        int keep = max - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        if (showTip) {
            Toast.makeText(context, context.getString(R.string.accountsdk_max_length, max), Toast.LENGTH_SHORT).show();
        }
        return keep <= 0 ? "" : source.subSequence(start, start + keep);
    }
}
