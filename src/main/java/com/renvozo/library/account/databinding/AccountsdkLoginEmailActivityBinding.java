/*
 * Finds the views of the email login page once, from its inflated root, and exposes them as final
 * fields for the activity to wire up; each field matches one id in the layout.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;

/**
 * Binding of accountsdk_login_email_activity (written by hand).
 */
public class AccountsdkLoginEmailActivityBinding extends ViewDataBinding {
    @NonNull public final com.renvozo.library.account.widget.AccountSdkNewTopBar accountsdkLoginTopBar;
    @NonNull public final android.widget.ImageView ivSloganBg;
    @NonNull public final com.renvozo.library.account.widget.AccountSloganView accountSloganView;
    @NonNull public final com.renvozo.library.account.widget.AccountSdkClearEditText etLoginEmail;
    @NonNull public final com.renvozo.library.account.widget.AccountSdkClearEditText etLoginPassword;
    @NonNull public final android.widget.CheckBox cbPasswordVisible;
    @NonNull public final com.renvozo.library.account.widget.AccountCustomButton btnLoginEmail;
    @NonNull public final android.widget.TextView btnRegister;

    /**
     * Every lookup runs against the same root, so the ids must be unique within it; findViewById
     * returns the first matching view it finds.
     */
    private AccountsdkLoginEmailActivityBinding(View root) {
        super(root);
        accountsdkLoginTopBar = root.findViewById(R.id.accountsdk_login_top_bar);
        ivSloganBg = root.findViewById(R.id.iv_slogan_bg);
        accountSloganView = root.findViewById(R.id.account_slogan_view);
        etLoginEmail = root.findViewById(R.id.et_login_email);
        etLoginPassword = root.findViewById(R.id.et_login_password);
        // Only found here; nothing in this binding ties the box's checked state to the password
        // field's input type.
        cbPasswordVisible = root.findViewById(R.id.cb_password_visible);
        btnLoginEmail = root.findViewById(R.id.btn_login_email);
        btnRegister = root.findViewById(R.id.btn_register);
    }

    /**
     * Static factory: the private constructor is reached only through here, so callers pass the
     * root that is already inflated.
     */
    @NonNull
    public static AccountsdkLoginEmailActivityBinding bind(@NonNull View root) {
        return new AccountsdkLoginEmailActivityBinding(root);
    }
}
