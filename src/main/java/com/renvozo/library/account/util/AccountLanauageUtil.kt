package com.renvozo.library.account.util

import java.util.Locale

/**
 * The languages the account pages know, and the one in use.
 */
object AccountLanauageUtil {
    enum class AccountLanuage(val lanCode: String, val countryCode: String) {
        ZHCN("zh", "CN"),
        ZHTW("zh", "TW"),
        EN("en", "US")
    }

    /** The language tag the account pages and server use ("zh-Hans", "zh-Hant" or "en"). */
    @JvmStatic
    fun getLanguage(): String {
        val locale = Locale.getDefault()
        return when {
            locale.language != "zh" -> "en"
            locale.country == "TW" || locale.country == "HK" || locale.script == "Hant" -> "zh-Hant"
            else -> "zh-Hans"
        }
    }
}
