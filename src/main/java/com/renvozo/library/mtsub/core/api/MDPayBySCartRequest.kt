/*
 * Sends only what GsonUtils.toParams makes of the MDPayReqData given, with no app_id or channel
 * added.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.MDPayReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/meidou/pay_by_cart.json */
class MDPayBySCartRequest(private val reqData: MDPayReqData) : SubRequest("/v2/meidou/pay_by_cart.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
