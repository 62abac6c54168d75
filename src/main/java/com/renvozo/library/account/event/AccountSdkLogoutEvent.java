package com.renvozo.library.account.event;

/**
 * Sent when the user logged out (the tokens are gone already).
 */
public class AccountSdkLogoutEvent {
    public final String platform;

    public AccountSdkLogoutEvent(String platform) {
        this.platform = platform;
    }
}
