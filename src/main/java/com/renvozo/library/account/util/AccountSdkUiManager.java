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

    public static boolean isShowHelpIcon() { return isHelpEnabled(); }
    public static boolean isHelpVisible() { return isHelpEnabled(); }
    public static int getHelpIcon() { return getHelpIconRes(); }
    public static int getHelpImageResource() { return getHelpIconRes(); }
    /** The half-screen pages' top-left icon: the first (input) page closes, the verify page goes back. */
    public static int getBackIconForInput() { return getLeftCloseIconRes(); }
    public static int getBackIconForVerify() { return getLeftBackIconRes(); }
    public static int getBackImageResource() { return getLeftBackIconRes(); }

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

    // The web pages' switches the host may set.
    private static boolean webBackEnabled = true;
    private static boolean hardwareAccelerationEnabled = true;
    private static int webBackgroundColorRes;
    /** Set by the page's mtcommand://link; the web page's top bar shows while it is set. */
    public static boolean showTopBar = false;

    /** Whether the web page's close button follows its history (shown once it can go back). */
    public static boolean isWebBackEnabled() { return webBackEnabled; }
    public static void setWebBackEnabled(boolean on) { webBackEnabled = on; }
    public static boolean isHardwareAccelerationEnabled() { return hardwareAccelerationEnabled; }
    public static void setHardwareAccelerationEnabled(boolean on) { hardwareAccelerationEnabled = on; }
    public static int getWebBackgroundColorRes() { return webBackgroundColorRes; }
    public static void setWebBackgroundColorRes(int colorRes) { webBackgroundColorRes = colorRes; }

    // Whether the region picker's rows that lead to a deeper level show an arrow.
    private static boolean showArrow = true;

    public static boolean isShowArrow() { return showArrow; }
    public static void setShowArrow(boolean on) { showArrow = on; }
}
