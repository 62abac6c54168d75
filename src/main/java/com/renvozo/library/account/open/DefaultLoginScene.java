package com.renvozo.library.account.open;

/**
 * Which page a login starts on: routed by history and config (NORMAL), the SMS page, or the
 * phone (quick, else SMS) page.
 */
public enum DefaultLoginScene {
    NORMAL, SMS_LOGIN, PHONE
}
