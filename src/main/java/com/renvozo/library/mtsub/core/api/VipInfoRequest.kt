/*
 * Asks for VIP info; the request bean's non-null fields become the string parameters.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.VipInfoReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/vip/info.json */
class VipInfoRequest(private val reqData: VipInfoReqData) : SubRequest("/v2/vip/info.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
