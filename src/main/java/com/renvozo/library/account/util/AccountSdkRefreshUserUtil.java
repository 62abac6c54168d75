package com.renvozo.library.account.util;

import android.app.Activity;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean;
import com.renvozo.library.account.open.AccountUserBean;
import com.renvozo.library.account.open.MTAccount;

/**
 * The kept account user and the changes to it the account pages make.
 */
public class AccountSdkRefreshUserUtil {

    /** The user kept with the login; null when logged out. */
    public static AccountUserBean getUserBean() {
        return MTAccount.getLoginUserBean();
    }

    /** Keeps the user's new phone (0 and null after an unbind). */
    public static void updatePhone(int phoneCc, String phone) {
        AccountSdkLoginConnectBean bean = AccountSdkTokenKeeperUtils.getLoginConnectBean(MTAccount.getClientId());
        if (bean.getUser() == null) {
            return;
        }
        bean.getUser().setPhoneCc(phoneCc);
        bean.getUser().setPhone(phone);
        AccountSdkTokenKeeperUtils.saveLoginConnectBean(bean, MTAccount.getClientId());
    }

    /** Keeps the user a bind answer carries in place of the kept one (nothing when logged out). */
    public static void refreshUser(Activity activity, AccountSdkLoginSuccessBean bindResult) {
        AccountSdkLoginConnectBean bean = AccountSdkTokenKeeperUtils.getLoginConnectBean(MTAccount.getClientId());
        if (bean.getUser() == null || bindResult == null || bindResult.getUser() == null) {
            return;
        }
        bean.setUser(bindResult.getUser());
        AccountSdkTokenKeeperUtils.saveLoginConnectBean(bean, MTAccount.getClientId());
    }
}
