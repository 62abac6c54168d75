/*
 * Holds the one view the SMS login fragment's binding exposes: the half-screen title bar found
 * under the fragment's root.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;
import com.renvozo.library.account.widget.AccountHalfScreenTitleView;

/**
 * Binding of accountsdk_login_sms_fragment (written by hand).
 */
public class AccountsdkLoginSmsFragmentBinding extends ViewDataBinding {
    @NonNull public final AccountHalfScreenTitleView topBar;

    private AccountsdkLoginSmsFragmentBinding(View root) {
        super(root);
        // The lookup is limited to this fragment's root, so a top_bar id elsewhere in the host
        // activity is not found.
        topBar = root.findViewById(R.id.top_bar);
    }

    @NonNull
    public static AccountsdkLoginSmsFragmentBinding bind(@NonNull View root) {
        return new AccountsdkLoginSmsFragmentBinding(root);
    }
}
