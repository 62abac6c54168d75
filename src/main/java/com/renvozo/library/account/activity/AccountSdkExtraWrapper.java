package com.renvozo.library.account.activity;

import android.text.TextUtils;

import com.renvozo.library.account.webauth.AccountSdkAccessTokenManager;

/**
 * Builds the url of an account H5 page from the account web host, the page path and extra query.
 */
public class AccountSdkExtraWrapper {

    public static void fillUrl(AccountSdkExtra extra, String path, String params) {
        StringBuilder url = new StringBuilder(AccountSdkAccessTokenManager.getBaseUrl());
        if (!TextUtils.isEmpty(path)) {
            url.append(path);
        }
        if (!TextUtils.isEmpty(params)) {
            url.append(params);
        }
        extra.url = url.toString();
    }
}
