/*
 * Binds the one-tap login page: the top bar and background image, the layout and text line for the
 * SIM's number, and a Buttons group holding the one-tap and SMS buttons. Of the variables, only
 * viewModel is accepted, and setting it refreshes the number line through the quick-login utility.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.BR;
import com.renvozo.library.account.R;
import com.renvozo.library.account.util.login.AccountSdkLoginQuickUtil;
import com.renvozo.library.account.widget.AccountCustomButton;
import com.renvozo.library.account.widget.AccountSdkNewTopBar;

/**
 * Binding of accountsdk_login_quick_activity (written by hand); the buttons are their own group.
 */
public class AccountsdkLoginQuickActivityBinding extends ViewDataBinding {
    /** The one-tap and SMS buttons. */
    public static class Buttons {
        @NonNull public final AccountCustomButton btnQuickLogin;
        @NonNull public final TextView btnSmsLogin;

        /**
         * Searches the same root as the outer binding rather than a separate included view, so the
         * button ids must be unique across the whole page.
         */
        Buttons(View root) {
            btnQuickLogin = root.findViewById(R.id.btn_quick_login);
            btnSmsLogin = root.findViewById(R.id.btn_sms_login);
        }
    }

    @NonNull public final AccountSdkNewTopBar accountsdkLoginTopBar;
    @NonNull public final ImageView ivSloganBg;
    @NonNull public final LinearLayout quickLoginLayout;
    @NonNull public final TextView tvQuickLoginPhone;
    @NonNull public final Buttons quickLoginButtons;

    private AccountsdkLoginQuickActivityBinding(View root) {
        super(root);
        accountsdkLoginTopBar = root.findViewById(R.id.accountsdk_login_top_bar);
        ivSloganBg = root.findViewById(R.id.iv_slogan_bg);
        quickLoginLayout = root.findViewById(R.id.quick_login_layout);
        tvQuickLoginPhone = root.findViewById(R.id.tv_quick_login_phone);
        // Built last, from the same root; the group only gives the two buttons a namespace of
        // their own.
        quickLoginButtons = new Buttons(root);
    }

    /** With the page's view model set, the number line shows the carrier's masked number of the SIM. */
    @Override
    protected boolean onVariableSet(int variableId, @Nullable Object value) {
        // Any other variable id gets false, meaning not handled, and the number line is left as it
        // was.
        if (variableId != BR.viewModel) {
            return false;
        }
        // The value passed in is never read: the text is fetched again, using the root view's
        // context, every time the variable is set, even when the value is null.
        tvQuickLoginPhone.setText(AccountSdkLoginQuickUtil.getQuickLoginPhone(getRoot().getContext()));
        return true;
    }

    @NonNull
    public static AccountsdkLoginQuickActivityBinding bind(@NonNull View root) {
        return new AccountsdkLoginQuickActivityBinding(root);
    }
}
