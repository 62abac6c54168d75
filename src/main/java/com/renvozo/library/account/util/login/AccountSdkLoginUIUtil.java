/*
 * Keeps the login pages' buttons and their phone, password and email fields consistent. The button
 * helpers all lead to setButtonEnabled, and the phone-field helpers all lead to
 * applyAreaCodeToPhoneInput. Each check method returns whether the input is acceptable and shows a
 * toast on the activity when it is not, so callers only need to stop on false.
 */
package com.renvozo.library.account.util.login;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.widget.UpdatableUI;

/**
 * Input checks and button states of the login pages.
 */
public class AccountSdkLoginUIUtil {

    /**
     * Enables or disables the button, and hands the same state to update when the button is also
     * UpdatableUI, so its look follows (AccountCustomButton changes its alpha this way). A null
     * button is ignored.
     */
    public static void setButtonEnabled(boolean enabled, TextView button) {
        if (button == null) {
            return;
        }
        button.setEnabled(enabled);
        if (button instanceof UpdatableUI) {
            ((UpdatableUI) button).update(enabled);
        }
    }

    public static void setLoginButtonEnabled(boolean enabled, TextView button) {
        setButtonEnabled(enabled, button);
    }

    /**
     * A mainland number (area code 86) must be 11 digits starting with 1; others 4 to 20 digits.
     * A refused number shows the reason.
     */
    public static boolean checkPhoneInput(BaseAccountSdkActivity activity, String areaCode, String phone) {
        // An empty area code or number shows the empty-input toast, not the format one, and
        // returns before the pattern checks.
        if (TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(phone)) {
            activity.showToast(R.string.accountsdk_login_phone_empty);
            return false;
        }
        boolean valid;
        // The code is compared without its plus sign, so "+86" and "86" both take the mainland
        // rule: "13800138000" passes and "23800138000" fails. Any other code takes 4 to 20 digits.
        if ("86".equals(areaCode.replace("+", "").trim())) {
            valid = phone.matches("1\\d{10}");
        } else {
            valid = phone.matches("\\d{4,20}");
        }
        if (!valid) {
            activity.showToast(R.string.accountsdk_login_phone_error);
        }
        return valid;
    }

    public static void updateButtonStyle(boolean enabled, TextView button) {
        setButtonEnabled(enabled, button);
    }

    public static boolean checkPhone(BaseAccountSdkActivity activity, String areaCode, String phone) {
        return checkPhoneInput(activity, areaCode, phone);
    }

    /** A password of 6 to 16 characters; with showTip, a refused one shows why. */
    public static boolean checkPassword(BaseAccountSdkActivity activity, String password, boolean showTip) {
        // A null password fails just as a wrong length does; "abc123" (6 characters) passes.
        boolean ok = password != null && password.length() >= 6 && password.length() <= 16;
        if (!ok && showTip) {
            activity.showToast(R.string.accountsdk_login_password_error);
        }
        return ok;
    }

    public static boolean checkEmail(BaseAccountSdkActivity activity, String email) {
        boolean ok = email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        if (!ok) {
            activity.showToast(R.string.accountsdk_login_email_error);
        }
        return ok;
    }

    public static void setPasswordVisible(Activity activity, boolean visible, EditText passwordInput) {
        passwordInput.setTransformationMethod(visible ? null : new android.text.method.PasswordTransformationMethod());
        // After the change, the cursor is placed at the end of the text.
        passwordInput.setSelection(passwordInput.getText() == null ? 0 : passwordInput.getText().length());
    }

    public static void refreshPhoneInput(Activity activity, String areaCode, EditText phoneInput) {
        applyAreaCodeToPhoneInput(activity, areaCode, phoneInput);
    }

    /** The phone input for the area code (its length limit). */
    public static void updatePhoneInput(Activity activity, String areaCode, EditText phoneInput) {
        applyAreaCodeToPhoneInput(activity, areaCode, phoneInput);
    }

    public static void setupPhoneNumberInput(Activity activity, String areaCode, EditText phoneInput) {
        applyAreaCodeToPhoneInput(activity, areaCode, phoneInput);
    }

    /** Mainland numbers take at most 11 digits; others 20. */
    public static void applyAreaCodeToPhoneInput(Activity activity, String areaCode, EditText phoneInput) {
        if (phoneInput == null) {
            return;
        }
        String code = areaCode == null ? "" : areaCode.replace("+", "").trim();
        // A null area code counts as not mainland, so it gets 20. setFilters replaces any filters
        // the field already had.
        int max = "86".equals(code) ? 11 : 20;
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }
}
