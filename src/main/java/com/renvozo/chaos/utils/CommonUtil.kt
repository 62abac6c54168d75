package com.renvozo.chaos.utils

object CommonUtil {
    /** The URL as dispatch keys it: trimmed, without fragment, http. */
    @JvmStatic
    fun formatUrl(url: String): String = url.trim().substringBefore('#').replaceFirst("https://", "http://")
}
