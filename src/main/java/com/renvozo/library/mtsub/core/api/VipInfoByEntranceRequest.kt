/*
 * Asks for VIP info by entrance, flattening the request bean into string parameters and leaving
 * out null fields.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.VipInfoByEntranceReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/vip/info_by_entrance.json */
class VipInfoByEntranceRequest(private val reqData: VipInfoByEntranceReqData) : SubRequest("/v2/vip/info_by_entrance.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
