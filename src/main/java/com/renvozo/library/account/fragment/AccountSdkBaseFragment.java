package com.renvozo.library.account.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Base of the account fragments: keyboard help and the first-resume flag.
 */
public class AccountSdkBaseFragment extends Fragment {
    private static long lastClickTime = Long.MIN_VALUE / 2;

    /** True for a tap within the interval of the last accepted one. */
    public static synchronized boolean isFastClick(long intervalMs) {
        long now = android.os.SystemClock.elapsedRealtime();
        long since = now - lastClickTime;
        if (since >= 0 && since < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Set on the first resume of the page. */
    protected boolean firstResume;

    public void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The code input of a verify page; null on other pages. */
    public EditText getCodeInput() {
        return null;
    }
}
