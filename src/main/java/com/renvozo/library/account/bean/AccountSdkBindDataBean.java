package com.renvozo.library.account.bean;

import java.io.Serializable;

/**
 * What a bind-phone page works with: the login that needs a phone (its tokens, or its register
 * token) and the platform it came from.
 */
public class AccountSdkBindDataBean implements Serializable {
    private AccountSdkLoginSuccessBean loginData;
    private String platform;

    public AccountSdkLoginSuccessBean getLoginData() { return loginData; }
    public void setLoginData(AccountSdkLoginSuccessBean loginData) { this.loginData = loginData; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
}
