/*
 * Reports where a login or VIP entry came from: a login-success event carries "personal_page" or
 * "vip", and a VIP source becomes a global analytics parameter.
 */
package com.renvozo.vchatbeauty.subscribe.helper

import com.renvozo.library.analytics.Teemo
import com.renvozo.vchatbeauty.utils.spm.AnalyticsWrapper

object SubscribeStaticUtil {

    fun trackLoginSource(isNotLogin: Boolean) {
        AnalyticsWrapper.trackEvent("account_longinsucess", "source", if (isNotLogin) "personal_page" else "vip")
    }

    fun trackVipSource(value: String) {
        val map = HashMap<String, String>(1)
        map["vip"] = value
        Teemo.setGlobalParams(map)
    }
}
