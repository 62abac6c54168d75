/*
 * Its parameters are just what GsonUtils.toParams makes of the banner request data; no keys are
 * added here.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.GetBannerDataReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/banner/data.json */
class GetBannerDataRequest(private val reqData: GetBannerDataReqData) : SubRequest("/v2/banner/data.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
