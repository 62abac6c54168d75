/*
 * Turns a logged-in user into a history entry and reads back the newest entry. All storage goes
 * through the persistent-data helper, which keeps the newest entry first, so getRecentLoginUser
 * and getLastLoginUser return the same entry as getHistoryUser.
 */
package com.renvozo.library.account.util;

import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.open.AccountUserBean;

import java.util.List;

/**
 * The history users the login pages start from.
 */
public class AccountSdkPersistentHistoryUserUtil {

    /** Keeps the user who just logged in as the most recent history user. */
    public static void saveHistoryUser(AccountUserBean user, String platform, String devicePassword) {
        if (user == null) {
            return;
        }
        AccountSdkUserHistoryBean bean = new AccountSdkUserHistoryBean();
        // The numeric id becomes the string uid that the history matches on, so logging in again
        // with the same id replaces the old entry.
        bean.setUid(String.valueOf(user.getId()));
        bean.setPhone(user.getPhone());
        // A country code of zero or below is stored as null, not "0".
        bean.setPhone_cc(user.getPhoneCc() > 0 ? String.valueOf(user.getPhoneCc()) : null);
        bean.setEmail(user.getEmail());
        bean.setPlatform(platform);
        bean.setScreen_name(user.getScreenName());
        bean.setAvatar(user.getAvatar());
        // An empty device password leaves the field unset, so no empty value is stored.
        if (!TextUtils.isEmpty(devicePassword)) {
            bean.setDevicePassword(devicePassword);
        }
        // Login time in epoch milliseconds.
        bean.setLoginTime(System.currentTimeMillis());
        AccountSdkPersistentDataUtils.saveUserHistory(bean);
    }

    /** The most recent history user; null when there is none. */
    public static AccountSdkUserHistoryBean getHistoryUser() {
        List<AccountSdkUserHistoryBean> list = AccountSdkPersistentDataUtils.getUserHistoryList();
        return list.isEmpty() ? null : list.get(0);
    }

    public static AccountSdkUserHistoryBean getRecentLoginUser() {
        return getHistoryUser();
    }

    public static AccountSdkUserHistoryBean getLastLoginUser() {
        return getHistoryUser();
    }

    public static String getLoginHistoryJson() {
        return AccountSdkJsonUtil.toJson(AccountSdkPersistentDataUtils.getUserHistoryList());
    }
}
