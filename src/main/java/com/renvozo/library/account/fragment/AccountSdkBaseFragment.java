package com.renvozo.library.account.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.library.account.activity.screen.fragment.OnFragmentTransaction;
import com.renvozo.library.util.ui.ClickThrottle;

import androidx.fragment.app.Fragment;

/**
 * Base of the account fragments: keyboard help and the first-resume flag.
 */
public class AccountSdkBaseFragment extends Fragment {

    /** True for a tap within the interval of the last accepted one. */
    public static boolean isFastClick(long intervalMs) {
        return ClickThrottle.INSTANCE.isFastClick(intervalMs);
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

    /** Whether the page takes input; kept by the host across pause and resume. */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The text field the page types into; null when it has none. */
    public EditText getInputEditText() {
        return null;
    }

    /** The code input of a verify page; null on other pages. */
    public EditText getCodeInput() {
        return null;
    }

    public void showToast(int resId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String text) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Closes the page the fragment is on. */
    public void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** The host that shows this page in place among others, or null when the page has its own activity. */
    public OnFragmentTransaction fragmentTransaction() {
        FragmentActivity activity = getActivity();
        return activity instanceof OnFragmentTransaction ? (OnFragmentTransaction) activity : null;
    }

    /** Closes the page this fragment is. */
    public void closeFragment() {
        finishActivity();
    }

    /** Leaves this page: back to the page under it in its host, else the activity closes. */
    public void finishFragment() {
        OnFragmentTransaction transaction = fragmentTransaction();
        if (transaction != null && transaction.canPop(this)) {
            transaction.pop();
        } else {
            finishActivity();
        }
    }
}
