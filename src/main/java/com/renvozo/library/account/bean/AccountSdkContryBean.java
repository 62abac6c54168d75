package com.renvozo.library.account.bean;

/** The area code handed to an account web page: {"country": 86}. */
public class AccountSdkContryBean {
    private int country;

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }
}
