/*
 * Data-collection switches with key strings; isCloudControlOnly is true for every switch except
 * NETWORK.
 */
package com.renvozo.library.analytics.base.content

/**
 * 可操作的数据开关
 */
enum class Switcher(private val key: String, val isCloudControlOnly: Boolean) {
    NETWORK("NETWORK", false),

    /** 本地定位信息的采集  */
    LOCATION("LOCATION", true),

    /** 当前可见的 WIFI 信息的采集  */
    WIFI("WIFI", true),

    /** 应用列表的采集  */
    APP_LIST("APP_LIST", true);

    fun getName(): String {
        return key
    }
}
