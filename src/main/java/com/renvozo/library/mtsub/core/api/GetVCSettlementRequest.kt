/*
 * Built from MYPayReqData, it sends exactly what GsonUtils.toParams makes of that data and adds
 * nothing.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.MYPayReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/virtual_currency/settlement.json */
class GetVCSettlementRequest(private val reqData: MYPayReqData) : SubRequest("/v2/virtual_currency/settlement.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
