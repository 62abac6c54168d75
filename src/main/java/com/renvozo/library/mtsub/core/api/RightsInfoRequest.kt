/*
 * Parameters are exactly GsonUtils.toParams of the rights-info data, with nothing added here.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.RightsInfoReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/rights/info.json */
class RightsInfoRequest(private val reqData: RightsInfoReqData) : SubRequest("/v2/rights/info.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
