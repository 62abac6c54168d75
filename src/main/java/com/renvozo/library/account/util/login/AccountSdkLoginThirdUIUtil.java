package com.renvozo.library.account.util.login;

import com.renvozo.library.account.bean.AccountSdkConfigBean;

/**
 * The platform row's look from the server's client config.
 */
public class AccountSdkLoginThirdUIUtil {
    private static AccountSdkConfigBean.IconInfo iconInfo;

    /** The client config's page texts; null until it is loaded. */
    public static AccountSdkConfigBean.IconInfo getIconInfo() {
        return iconInfo;
    }

    public static void setIconInfo(AccountSdkConfigBean.IconInfo info) {
        iconInfo = info;
    }
}
