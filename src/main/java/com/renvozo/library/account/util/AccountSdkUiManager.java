package com.renvozo.library.account.util;

import com.renvozo.library.account.R;

/**
 * The account pages' top-bar icons and switches.
 */
public class AccountSdkUiManager {
    private static boolean helpEnabled = true;

    public static boolean isHelpEnabled() {
        return helpEnabled;
    }

    public static void setHelpEnabled(boolean enabled) {
        helpEnabled = enabled;
    }

    public static int getHelpIconRes() {
        return R.drawable.accountsdk_help_icon;
    }

    public static int getHelpIconResId() {
        return getHelpIconRes();
    }

    public static int getCloseIconRes() {
        return R.drawable.accountsdk_close_icon;
    }

    public static int getLeftCloseIconRes() {
        return getCloseIconRes();
    }

    public static int getLeftBackIconRes() {
        return R.drawable.accountsdk_back_icon;
    }
}
