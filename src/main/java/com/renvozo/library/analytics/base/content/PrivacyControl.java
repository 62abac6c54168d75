package com.renvozo.library.analytics.base.content;

/**
 * The kinds of device data the app's privacy setting allows or keeps the SDK from reading.
 */
public enum PrivacyControl {
    C_GID, C_IMEI, C_IMSI, C_ICCID, C_ANDROID_ID, C_ADVERTISING_ID, C_MAC_ADDR, C_BSSID, C_GPS,
    C_NETWORK_TYPE, C_COUNTRY_CODE, C_TIMEZONE, C_HARDWARE_ACCESSORIES, C_MSA_IDS
}
