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

    // The area-code picker's colours and backgrounds the host may set (0 or null keeps the layout's).
    private static int searchHintColorRes;
    private static android.graphics.drawable.Drawable searchBackground;
    private static boolean materialDesignTopBar;
    private static int pageBackgroundColorRes;
    private static int groupBackgroundColorRes;
    private static int groupNameColorRes;
    private static int codeColorRes;
    private static int dividerColorRes;
    private static int nameColorRes;
    private static int itemBackgroundRes;

    /** The right-hand top-bar icon of the skippable bind page. */
    public static int getRightIconResource() {
        return com.renvozo.library.account.R.drawable.accountsdk_close_icon;
    }

    public static int getSearchHintColorRes() { return searchHintColorRes; }
    public static android.graphics.drawable.Drawable getSearchBackground() { return searchBackground; }
    /** Whether the pages use the host's material-design top bar. */
    public static boolean isMaterialDesignTopBar() { return materialDesignTopBar; }
    public static void setMaterialDesignTopBar(boolean on) { materialDesignTopBar = on; }
    public static int getPageBackgroundColorRes() { return pageBackgroundColorRes; }
    public static int getGroupBackgroundColorRes() { return groupBackgroundColorRes; }
    public static int getGroupNameColorRes() { return groupNameColorRes; }
    public static int getCodeColorRes() { return codeColorRes; }
    public static int getDividerColorRes() { return dividerColorRes; }
    public static int getNameColorRes() { return nameColorRes; }
    public static int getItemBackgroundRes() { return itemBackgroundRes; }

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
