/*
 * Names the device and app identifiers the SDK treats as sensitive, each mapped through getName to
 * a key string prefixed with "hash_".
 */
package com.renvozo.library.analytics.base.content

/**
 * 敏感数据数据定义
 */
enum class SensitiveData(private val key: String) {
    ADVERTISING_ID("hash_advertising_id"),
    HARDWARE_SERIAL_NUMBER("hash_hardware_serial_number"),
    IMSI("hash_imsi"),
    BSSID("hash_bssid"),
    IMEI("hash_imei"),
    GID("hash_gid"),
    GID_STATUS("hash_gid_status"),
    ICCID("hash_iccid"),
    MAC_ADDRESS("hash_mac_addr"),
    ANDROID_ID("hash_android_id"),

    /** 应用列表的采集  */
    APP_LIST("hash_app_list");

    fun getName(): String {
        return key
    }
}
