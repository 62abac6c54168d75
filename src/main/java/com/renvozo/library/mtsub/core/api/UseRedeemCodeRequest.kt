/*
 * Sends a redeem-code bean to the use endpoint, with its non-null fields flattened into string
 * parameters.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.UseRedeemCodeReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/redeem/use.json */
class UseRedeemCodeRequest(private val reqData: UseRedeemCodeReqData) : SubRequest("/v2/redeem/use.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
