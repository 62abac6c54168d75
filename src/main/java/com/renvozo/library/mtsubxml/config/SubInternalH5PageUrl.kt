package com.renvozo.library.mtsubxml.config

import com.renvozo.library.mtsub.ac.ACValue
import com.renvozo.library.mtsub.core.config.RuntimeInfo

/** The subscription's own H5 pages (the meidou balance and its records), served beside its API. */
object SubInternalH5PageUrl {

    /**
     * The page of pageType (5: meidou balance) in version, for appId, with the extra query params
     * ("k=v&..." or ""), in the dark theme when asked.
     */
    @JvmStatic
    fun getH5PageUrl(pageType: Int, version: Int, appId: Long, params: String, dark: Boolean): String {
        val base = ACValue.getBaseUrl(RuntimeInfo.getApiEnvironment().ordinal)
        val url = StringBuilder("$base/h5/page.html?page_type=$pageType&version=$version&app_id=$appId")
        url.append("&theme=").append(if (dark) "dark" else "light")
        if (params.isNotEmpty()) url.append('&').append(params.trimStart('&'))
        return url.toString()
    }
}
