/*
 * Holds the one-tap login button and the phone login link found in a quick-login buttons layout;
 * the quick-login dialog binding builds one from its included view.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;
import com.renvozo.library.account.widget.AccountCustomButton;

/**
 * Binding of account_sdk_quick_login_buttons (written by hand).
 */
public class AccountSdkQuickLoginButtonsBinding extends ViewDataBinding {
    @NonNull public final AccountCustomButton btnLoginQuick;
    @NonNull public final TextView btnLoginWithPhone;

    /**
     * Both views are looked up once here, and later changes to the view tree do not reach these
     * final fields.
     */
    private AccountSdkQuickLoginButtonsBinding(View root) {
        super(root);
        btnLoginQuick = root.findViewById(R.id.btn_login_quick);
        btnLoginWithPhone = root.findViewById(R.id.btn_login_with_phone);
    }

    @NonNull
    public static AccountSdkQuickLoginButtonsBinding bind(@NonNull View root) {
        return new AccountSdkQuickLoginButtonsBinding(root);
    }
}
