/*
 * Finds the SMS login page's slogan image and view, its top bar and the frame that hosts its
 * fragment, once from the inflated root.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;
import com.renvozo.library.account.widget.AccountSdkNewTopBar;
import com.renvozo.library.account.widget.AccountSloganView;

/**
 * Binding of accountsdk_login_sms_activity (written by hand).
 */
public class AccountsdkLoginSmsActivityBinding extends ViewDataBinding {
    @NonNull public final ImageView ivSloganBg;
    @NonNull public final AccountSloganView sloganView;
    @NonNull public final AccountSdkNewTopBar accountsdkLoginTopBar;
    @NonNull public final FrameLayout fragmentContent;

    /**
     * The fields are filled in their own order, and since each lookup stands alone, the order has
     * no effect.
     */
    private AccountsdkLoginSmsActivityBinding(View root) {
        super(root);
        ivSloganBg = root.findViewById(R.id.iv_slogan_bg);
        sloganView = root.findViewById(R.id.slogan_view);
        accountsdkLoginTopBar = root.findViewById(R.id.accountsdk_login_top_bar);
        // Only the container is found here; the views of any fragment added to it later are not
        // part of this binding.
        fragmentContent = root.findViewById(R.id.fragment_content);
    }

    @NonNull
    public static AccountsdkLoginSmsActivityBinding bind(@NonNull View root) {
        return new AccountsdkLoginSmsActivityBinding(root);
    }
}
