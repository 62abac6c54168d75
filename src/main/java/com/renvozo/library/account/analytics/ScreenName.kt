/*
 * Each constant wraps the lowercase string kept in screenName, which is its own name in lower
 * case. Pages choose the constant to report; the SMS login view model, for one, picks SMS or
 * SMS_VERIFY from its verify type.
 */
package com.renvozo.library.account.analytics

/**
 * The account pages as named in analytics.
 */
enum class ScreenName(val screenName: String) {
    QUICK("quick"),
    SMS("sms"),
    SMS_VERIFY("sms_verify"),
    SSO("sso"),
    PASSWORD("password"),
    EMAIL("email"),
    EMAIL_VERIFY("email_verify"),
    EMAIL_REGISTER("email_register"),
    AUTH_LOGIN("auth_login"),
    PRIVACY("privacy"),
    PRIVACY_GAIN_POWER_POP("privacy_gain_power_pop"),
    PLATFORM("platform"),
    SMS_BIND("sms_bind"),
    SMS_VERIFY_PHONE("sms_verify_phone"),
    SMS_UNBIND("sms_unbind"),
    SMS_CHANGE_PHONE("sms_change_phone"),
    SWITCH("switch"),
    RECENT("recent"),
    HISTORY("history"),
    QUIT_SMS_ALERT("quit_sms_alert"),
    QUICK_BIND("quick_bind"),
    PHONE_VERIFY("phone_verify"),
    PHONE_REGISTER("phone_register")
}
