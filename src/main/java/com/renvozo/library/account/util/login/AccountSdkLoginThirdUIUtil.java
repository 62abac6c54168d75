package com.renvozo.library.account.util.login;

import com.renvozo.library.account.bean.AccountSdkConfigBean;

/**
 * The platform row's look from the server's client config.
 */
public class AccountSdkLoginThirdUIUtil {
    private static AccountSdkConfigBean.IconInfo iconInfo;

    /**
     * The platforms (codes, comma separated, in order) each page's row shows, in Chinese and other
     * locales: the client config's, else the SDK's own.
     */
    public static AccountSdkConfigBean.IconInfo getIconInfo() {
        if (iconInfo == null) {
            AccountSdkConfigBean.IconInfo info = new AccountSdkConfigBean.IconInfo();
            // Codes: 0 SMS, 1 password, 2 email, 3 WeChat, 4 QQ, 5 Weibo, 6 Facebook, 7 Google, 8 Huawei.
            info.page_sms = text("1,2,3,4,5,8", "1,2,6,7,3");
            info.page_login = text("0,1,2,3,4,5,8", "0,1,2,6,7,3");
            info.page_phone = text("0,2,3,4,5,8", "0,2,6,7,3");
            info.page_email = text("0,1,3,4,5,8", "0,1,6,7,3");
            info.page_ex_login_history = text("0,1,2,3,4,5,8", "0,1,2,6,7,3");
            return info;
        }
        return iconInfo;
    }

    private static AccountSdkConfigBean.Text text(String zh, String en) {
        AccountSdkConfigBean.Text t = new AccountSdkConfigBean.Text();
        t.zh = zh;
        t.en = en;
        return t;
    }

    public static void setIconInfo(AccountSdkConfigBean.IconInfo info) {
        iconInfo = info;
    }
}
