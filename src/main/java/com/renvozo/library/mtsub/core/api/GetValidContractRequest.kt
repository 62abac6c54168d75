/*
 * Parameters are exactly GsonUtils.toParams of the contract request data; the by-group variant
 * uses its own data type.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.GetValidContractReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/contract/valid.json */
class GetValidContractRequest(private val reqData: GetValidContractReqData) : SubRequest("/v2/contract/valid.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
