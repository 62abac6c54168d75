/*
 * Asks for VIP info by group, flattening the request bean into string parameters and leaving out
 * null fields.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.VipInfoByGroupReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/vip/info_by_group.json */
class VipInfoByGroupRequest(private val reqData: VipInfoByGroupReqData) : SubRequest("/v2/vip/info_by_group.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
