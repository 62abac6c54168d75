/*
 * Finds the SSO login page's views once from the inflated root: the avatar and name lines, a tip,
 * the sign-in button and a switch link, plus the top bar and background image.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;

/**
 * Binding of accountsdk_login_sso_activity (written by hand).
 */
public class AccountsdkLoginSsoActivityBinding extends ViewDataBinding {
    @NonNull public final com.renvozo.library.account.widget.AccountSdkNewTopBar accountsdkLoginTopBar;
    @NonNull public final android.widget.ImageView ivSloganBg;
    @NonNull public final android.widget.ImageView ivLoginAvatar;
    @NonNull public final android.widget.TextView tvLoginName;
    @NonNull public final android.widget.TextView tvLoginTip;
    @NonNull public final com.renvozo.library.account.widget.AccountCustomButton btnLoginSso;
    @NonNull public final android.widget.TextView tvLoginSwitch;

    /**
     * Each field is looked up once; if the page later swaps the avatar image or the name text, it
     * does so on these same view objects.
     */
    private AccountsdkLoginSsoActivityBinding(View root) {
        super(root);
        accountsdkLoginTopBar = root.findViewById(R.id.accountsdk_login_top_bar);
        ivSloganBg = root.findViewById(R.id.iv_slogan_bg);
        ivLoginAvatar = root.findViewById(R.id.iv_login_avatar);
        tvLoginName = root.findViewById(R.id.tv_login_name);
        tvLoginTip = root.findViewById(R.id.tv_login_tip);
        btnLoginSso = root.findViewById(R.id.btn_login_sso);
        // The switch link is found like the rest; nothing in this binding attaches a click handler
        // to it.
        tvLoginSwitch = root.findViewById(R.id.tv_login_switch);
    }

    @NonNull
    public static AccountsdkLoginSsoActivityBinding bind(@NonNull View root) {
        return new AccountsdkLoginSsoActivityBinding(root);
    }
}
