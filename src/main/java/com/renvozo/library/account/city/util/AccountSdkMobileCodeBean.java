/*
 * Serializable holder of a region's name, its phone code and a sort letter.
 */
package com.renvozo.library.account.city.util;

import java.io.Serializable;

/**
 * One country or region and its phone area code.
 */
public class AccountSdkMobileCodeBean implements Serializable {
    private String name;
    private String code;
    private String sortLetters;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }

    @Override
    public String toString() {
        // With name "China" and code "86" this gives "China +86"; a null field prints as "null".
        return name + " +" + code;
    }
}
