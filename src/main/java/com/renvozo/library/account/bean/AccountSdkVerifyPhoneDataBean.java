/*
 * Carries the phone that verify and bind pages work on, together with the account, platform,
 * password and source int it concerns, in a Serializable bean. Every member only stores a value
 * except getPhoneEncode. That getter builds a masked number when no encoded form was set.
 */
package com.renvozo.library.account.bean;

import java.io.Serializable;

/**
 * The phone a verify/bind page works on: area code, number, and the page's source.
 */
public class AccountSdkVerifyPhoneDataBean implements Serializable {
    private String phoneCC;
    private String phoneNum;
    private int from;
    private String platform;
    private String type;
    private String accountId;
    private String accountName;
    private String phoneEncode;
    private String pwd;

    public String getPhoneCC() { return phoneCC; }
    public void setPhoneCC(String phoneCC) { this.phoneCC = phoneCC; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
    public int getFrom() { return from; }
    public void setFrom(int from) { this.from = from; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
    /** The number as shown to the user: the one set, else the number with its middle digits hidden. */
    public String getPhoneEncode() {
        // An explicitly set phoneEncode always wins; otherwise a null number or one shorter than 7
        // characters comes back unmasked. For example, 12345678901 keeps its first 3 and last 4
        // digits and becomes 123****8901. A 7-digit 1234567 becomes 123****4567, so at that length
        // no digit is hidden.
        if (phoneEncode != null || phoneNum == null || phoneNum.length() < 7) {
            return phoneEncode != null ? phoneEncode : phoneNum;
        }
        return phoneNum.substring(0, 3) + "****" + phoneNum.substring(phoneNum.length() - 4);
    }
    public void setPhoneEncode(String phoneEncode) { this.phoneEncode = phoneEncode; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
}
