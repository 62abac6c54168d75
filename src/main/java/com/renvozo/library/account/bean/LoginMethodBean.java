package com.renvozo.library.account.bean;

/**
 * One row of the login-method list: what it says, its detail and its platform.
 */
public class LoginMethodBean {
    private String label;
    private String detail;
    private String platform;

    public LoginMethodBean(String label, String detail, String platform) {
        this.label = label;
        this.detail = detail;
        this.platform = platform;
    }

    public String getLabel() { return label; }
    public String getDetail() { return detail; }
    public String getPlatform() { return platform; }
}
