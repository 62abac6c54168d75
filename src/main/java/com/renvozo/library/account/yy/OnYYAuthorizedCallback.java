package com.renvozo.library.account.yy;

/**
 * The answer of a YY Live authorisation.
 */
public interface OnYYAuthorizedCallback {
    void onYYAuthorized(String code, String language);

    void onFailure();
}
