/*
 * Pairs an area code with a phone number, both as Strings, in a Serializable bean. The pair is
 * either given directly or copied from a verify-phone bean.
 */
package com.renvozo.library.account.bean;

import java.io.Serializable;

/**
 * A phone number handed between login pages: area code and number.
 */
public class AccountSdkPhoneExtra implements Serializable {
    private String areaCode;
    private String phoneNumber;

    public AccountSdkPhoneExtra(String areaCode, String phoneNumber) {
        this.areaCode = areaCode;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Copies phoneCC and phoneNum once, so later changes to dataBean don't reach this object; a
     * null dataBean throws NullPointerException.
     */
    public AccountSdkPhoneExtra(AccountSdkVerifyPhoneDataBean dataBean) {
        this(dataBean.getPhoneCC(), dataBean.getPhoneNum());
    }

    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
