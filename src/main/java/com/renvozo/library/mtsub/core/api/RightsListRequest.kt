/*
 * Sends the rights-list request data as converted by GsonUtils.toParams, and nothing more.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.RightsListReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/rights/list.json */
class RightsListRequest(private val reqData: RightsListReqData) : SubRequest("/v2/rights/list.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
