/*
 * Records one earlier login on this device. It keeps the ids, phone with area code, email,
 * platform, name, avatar, device password, membership badge, login time and history text, plus
 * refresh flags and a list of past login methods. It is Serializable, but showLoginMethodList is
 * transient, so whether the method list is expanded is dropped on serialization and comes back
 * false.
 */
package com.renvozo.library.account.bean;

import java.io.Serializable;

/**
 * A user who logged in on this device before, as kept in the login history.
 */
public class AccountSdkUserHistoryBean implements Serializable {
    /**
     * Kept as a String here, unlike the long uid of the login success and connect beans, so
     * filling an entry from them needs a conversion.
     */
    private String uid;
    private String phone;
    private String phone_cc;
    private String email;
    private String platform;
    private String screen_name;
    private String avatar;
    private String devicePassword;
    /**
     * Defaults to true and has no setter, so an entry is shown among recent users unless
     * reflection or parsing sets it false.
     */
    private boolean showInRecent = true;
    /** The membership badge; null when the user is not a member. */
    private AccountSdkLoginSsoCheckBean.VipInfo vip;
    private long loginTime;
    private String loginHistory;
    private boolean refreshVip;
    private boolean refreshDevicePassword;
    private java.util.List<LoginMethodBean> loginMethodList;
    private transient boolean showLoginMethodList;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPhone_cc() { return phone_cc; }
    public void setPhone_cc(String phone_cc) { this.phone_cc = phone_cc; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getScreen_name() { return screen_name; }
    public void setScreen_name(String screen_name) { this.screen_name = screen_name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    /** The device password; "" when none is kept. */
    public String getDevicePassword() { return devicePassword == null ? "" : devicePassword; }
    public void setDevicePassword(String devicePassword) { this.devicePassword = devicePassword; }
    public boolean isShowInRecent() { return showInRecent; }
    /**
     * As in the SSO check bean, membership depends only on whether a VipInfo is set, so copying a
     * vip object over keeps both beans' answers the same.
     */
    public boolean isVip() { return vip != null; }
    public AccountSdkLoginSsoCheckBean.VipInfo getVip() { return vip; }
    public void setVip(AccountSdkLoginSsoCheckBean.VipInfo vip) { this.vip = vip; }
    /** The server's text of where and when the account last logged in. */
    public String getLoginHistory() { return loginHistory; }
    public void setLoginHistory(String loginHistory) { this.loginHistory = loginHistory; }
    public void setRefreshVip(boolean refreshVip) { this.refreshVip = refreshVip; }
    public void setRefreshDevicePassword(boolean b) { this.refreshDevicePassword = b; }
    /** The ways this account logged in before, shown under its row. */
    public java.util.List<LoginMethodBean> getLoginMethodList() { return loginMethodList; }
    public void setLoginMethodList(java.util.List<LoginMethodBean> list) { this.loginMethodList = list; }
    public boolean isShowLoginMethodList() { return showLoginMethodList; }
    public void setShowLoginMethodList(boolean show) { this.showLoginMethodList = show; }
    public void setLoginTime(long loginTime) { this.loginTime = loginTime; }
}
