/*
 * Finds the phone-and-password login page's views once, from its inflated root, and keeps them as
 * final fields the activity reads; nothing here listens to them or changes them.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;

/**
 * Binding of accountsdk_login_phone_activity (written by hand).
 */
public class AccountsdkLoginPhoneActivityBinding extends ViewDataBinding {
    @NonNull public final com.renvozo.library.account.widget.AccountSdkNewTopBar accountsdkLoginTopBar;
    @NonNull public final android.widget.ImageView ivSloganBg;
    @NonNull public final com.renvozo.library.account.widget.AccountSloganView accountSloganView;
    @NonNull public final android.widget.TextView tvLoginPhoneAreacode;
    @NonNull public final com.renvozo.library.account.widget.AccountSdkClearEditText etLoginPhoneNum;
    @NonNull public final com.renvozo.library.account.widget.AccountSdkClearEditText etLoginPassword;
    @NonNull public final android.widget.CheckBox cbLoginPassword;
    @NonNull public final com.renvozo.library.account.widget.AccountCustomButton btnLogin;

    /**
     * Lookups run in field order against one root; binding the same root again gives a new object
     * holding the same view references.
     */
    private AccountsdkLoginPhoneActivityBinding(View root) {
        super(root);
        accountsdkLoginTopBar = root.findViewById(R.id.accountsdk_login_top_bar);
        ivSloganBg = root.findViewById(R.id.iv_slogan_bg);
        accountSloganView = root.findViewById(R.id.account_slogan_view);
        // The area code is a separate TextView from the number field, so the code and the local
        // number are held in different views.
        tvLoginPhoneAreacode = root.findViewById(R.id.tv_login_phone_areacode);
        etLoginPhoneNum = root.findViewById(R.id.et_login_phone_num);
        etLoginPassword = root.findViewById(R.id.et_login_password);
        // Found only; this binding does not link the box's checked state to the password field.
        cbLoginPassword = root.findViewById(R.id.cb_login_password);
        btnLogin = root.findViewById(R.id.btn_login);
    }

    @NonNull
    public static AccountsdkLoginPhoneActivityBinding bind(@NonNull View root) {
        return new AccountsdkLoginPhoneActivityBinding(root);
    }
}
