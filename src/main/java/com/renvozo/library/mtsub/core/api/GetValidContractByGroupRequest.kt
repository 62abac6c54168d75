/*
 * Sends the by-group contract request data as GsonUtils.toParams converts it; no channel or app_id
 * is added here.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.GetValidContractByGroupReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/contract/valid_by_group.json */
class GetValidContractByGroupRequest(private val reqData: GetValidContractByGroupReqData) : SubRequest("/v2/contract/valid_by_group.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
