/*
 * Binds the platform login dialog: its title, a recycler view, and a nested row binding built from
 * the included platform_layout view.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.widget.AccountHalfScreenTitleView;

/**
 * Binding of accountsdk_platform_login_dialog_fragment (written by hand).
 */
public class AccountsdkPlatformLoginDialogFragmentBinding extends ViewDataBinding {
    @NonNull public final AccountHalfScreenTitleView titleView;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final AccountsdkPlatformLoginRowBinding platformLayout;

    private AccountsdkPlatformLoginDialogFragmentBinding(View root) {
        super(root);
        titleView = root.findViewById(R.id.title_view);
        recyclerView = root.findViewById(R.id.recycler_view);
        // The row binding searches only under platform_layout, so more_button and
        // platform_container come from that subtree; a view with the same id elsewhere in the
        // dialog is not picked.
        platformLayout = AccountsdkPlatformLoginRowBinding.bind(root.findViewById(R.id.platform_layout));
    }

    @NonNull
    public static AccountsdkPlatformLoginDialogFragmentBinding bind(@NonNull View root) {
        return new AccountsdkPlatformLoginDialogFragmentBinding(root);
    }
}
