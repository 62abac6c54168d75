/*
 * ResponseBean is filled from the checkDevicePassword answer. SerializedName maps each snake_case
 * key to a camelCase field, so renaming a field is harmless but each annotation must keep the
 * server's key. vip reuses the VIP type of the SSO check bean, and a missing is_valid leaves valid
 * false.
 */
package com.renvozo.library.account.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's check of a history user's device password.
 */
public class AccountSdkCheckDevicePwdBean {
    public static class ResponseBean {
        @SerializedName("is_valid")
        private boolean valid;
        private AccountSdkLoginSsoCheckBean.VipInfo vip;
        @SerializedName("login_history")
        private String loginHistory;
        @SerializedName("device_login_pwd")
        private String deviceLoginPwd;
        @SerializedName("screen_name")
        private String screenName;
        private String avatar;

        public boolean isValid() { return valid; }
        public AccountSdkLoginSsoCheckBean.VipInfo getVip() { return vip; }
        public String getLoginHistory() { return loginHistory; }
        public String getDeviceLoginPwd() { return deviceLoginPwd; }
        public String getScreenName() { return screenName; }
        public String getAvatar() { return avatar; }
    }
}
