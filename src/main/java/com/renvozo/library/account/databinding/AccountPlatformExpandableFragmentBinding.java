/*
 * Finds the title, the more button and the platform row in an inflated platform fragment layout
 * and keeps them as final fields; bind is the only way to build one, because the constructor is
 * private.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;

/**
 * Binding of account_platform_expandable_fragment (written by hand).
 */
public class AccountPlatformExpandableFragmentBinding extends ViewDataBinding {
    @NonNull public final TextView tvTitle;
    @NonNull public final TextView btnMore;
    @NonNull public final LinearLayout platformLayout;

    /**
     * Each lookup searches root and all its descendants by id, so the views must already be
     * inflated under root.
     */
    private AccountPlatformExpandableFragmentBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tv_title);
        btnMore = root.findViewById(R.id.btn_more);
        platformLayout = root.findViewById(R.id.platform_layout);
    }

    @NonNull
    public static AccountPlatformExpandableFragmentBinding bind(@NonNull View root) {
        return new AccountPlatformExpandableFragmentBinding(root);
    }
}
