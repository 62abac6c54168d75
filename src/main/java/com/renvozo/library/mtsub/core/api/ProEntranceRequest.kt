/*
 * Sends the entrance product request data plus a channel.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsub.bean.EntranceProductReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/entrance/products.json */
class ProEntranceRequest(private val reqData: EntranceProductReqData, private val channel: MTSubAppOptions.Channel) : SubRequest("/v2/entrance/products.json") {

    /**
     * put replaces any channel key in the converted data with channel.name, for example DEFAULT.
     */
    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData).apply { put("channel", channel.name) }
}
