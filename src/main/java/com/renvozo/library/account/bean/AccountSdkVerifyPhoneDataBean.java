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

    public String getPhoneCC() { return phoneCC; }
    public void setPhoneCC(String phoneCC) { this.phoneCC = phoneCC; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
    public String getInputCode() { return inputCode; }
    public void setInputCode(String inputCode) { this.inputCode = inputCode; }
    public int getFrom() { return from; }
    public void setFrom(int from) { this.from = from; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
}
