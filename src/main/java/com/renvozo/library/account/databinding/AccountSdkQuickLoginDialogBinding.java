/*
 * Binds the quick-login dialog: its half-screen title and, through a nested buttons binding, the
 * login buttons inside the included text_login view.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;
import com.renvozo.library.account.widget.AccountHalfScreenTitleView;

/**
 * Binding of account_sdk_quick_login_dialog (written by hand).
 */
public class AccountSdkQuickLoginDialogBinding extends ViewDataBinding {
    @NonNull public final AccountHalfScreenTitleView titleView;
    @NonNull public final AccountSdkQuickLoginButtonsBinding textLogin;

    private AccountSdkQuickLoginDialogBinding(View root) {
        super(root);
        titleView = root.findViewById(R.id.title_view);
        // The nested binding searches only under the text_login view, so its button ids are looked
        // up in that subtree rather than the whole dialog.
        textLogin = AccountSdkQuickLoginButtonsBinding.bind(root.findViewById(R.id.text_login));
    }

    @NonNull
    public static AccountSdkQuickLoginDialogBinding bind(@NonNull View root) {
        return new AccountSdkQuickLoginDialogBinding(root);
    }
}
