/*
 * Holds a platform login row's more button, kept as a plain View, and the layout that holds the
 * platform entries.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;

/**
 * Binding of accountsdk_platform_login_row (written by hand).
 */
public class AccountsdkPlatformLoginRowBinding extends ViewDataBinding {
    @NonNull public final View moreButton;
    @NonNull public final LinearLayout platformContainer;

    /**
     * Bound both on its own and nested in the platform login dialog's binding, so root may be a
     * whole row layout or an included view.
     */
    private AccountsdkPlatformLoginRowBinding(View root) {
        super(root);
        moreButton = root.findViewById(R.id.more_button);
        platformContainer = root.findViewById(R.id.platform_container);
    }

    @NonNull
    public static AccountsdkPlatformLoginRowBinding bind(@NonNull View root) {
        return new AccountsdkPlatformLoginRowBinding(root);
    }
}
