package com.renvozo.library.account.bean;

import java.io.Serializable;

/**
 * The phone a verify/bind page works on: area code, number, and the page's source.
 */
public class AccountSdkVerifyPhoneDataBean implements Serializable {
    private String phoneCC;
    private String phoneNum;
    private String inputCode;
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
    public String getInputCode() { return inputCode; }
    public void setInputCode(String inputCode) { this.inputCode = inputCode; }
    public int getFrom() { return from; }
    public void setFrom(int from) { this.from = from; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
    public String getPhoneEncode() { return phoneEncode; }
    public void setPhoneEncode(String phoneEncode) { this.phoneEncode = phoneEncode; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
}
