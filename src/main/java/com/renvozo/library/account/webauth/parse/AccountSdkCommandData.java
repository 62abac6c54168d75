package com.renvozo.library.account.webauth.parse;

import android.text.TextUtils;

import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.OnWebLoginListener;

/**
 * The account commands apps of the family broadcast (their scheme), and what each does here.
 */
public enum AccountSdkCommandData {
    /** A web page asks this app to open its login. */
    WEB_OPEN_LOGIN("mtcommand://openlogin", data -> {
        OnWebLoginListener listener = MTAccount.getWebLoginListener();
        if (listener != null) {
            listener.onOpenLogin(data);
        }
    }),
    /** The account logged out elsewhere: this app logs out too when it is the same user. */
    LOGOUT("mtcommand://logout", data -> {
        String uid = data.optString("uid");
        if (!TextUtils.isEmpty(uid) && uid.equals(MTAccount.getUserId())) {
            MTAccount.logout();
        }
    });

    private final String scheme;
    private final AccountSdkBroadcastDataParse processor;

    AccountSdkCommandData(String scheme, AccountSdkBroadcastDataParse processor) {
        this.scheme = scheme;
        this.processor = processor;
    }

    /** The command of the scheme; null for one this app does not know. */
    public static AccountSdkCommandData setScheme(String scheme) {
        for (AccountSdkCommandData d : values()) {
            if (d.scheme.equalsIgnoreCase(scheme)) {
                return d;
            }
        }
        return null;
    }

    public AccountSdkBroadcastDataParse getSchemeProcessor() {
        return processor;
    }
}
