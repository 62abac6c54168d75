/*
 * Stores and reads the host's default area code under one key in a private preferences file;
 * getAreaCode returns the stored value.
 */
package com.renvozo.library.account.util;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

/**
 * The area code the phone inputs start with: the host's setting, else none.
 */
public class AccountSdkConfigurationUtil {
    private static final String SP_NAME = "accountsdk_configuration";

    public static void setDefaultAreaCode(String areaCode) {
        BaseApplication.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit().putString("area_code", areaCode).apply();
    }

    public static String getDefaultAreaCode() {
        // Null when no area code was ever stored.
        return BaseApplication.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString("area_code", null);
    }

    public static String getAreaCode() {
        return getDefaultAreaCode();
    }
}
