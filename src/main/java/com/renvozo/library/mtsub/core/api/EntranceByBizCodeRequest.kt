/*
 * Sends the biz-code request data plus the chosen channel.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsub.bean.EntranceProductByBizCodeReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/entrance/product_list_by_biz_code.json */
class EntranceByBizCodeRequest(private val reqData: EntranceProductByBizCodeReqData, private val channel: MTSubAppOptions.Channel) : SubRequest("/v2/entrance/product_list_by_biz_code.json") {

    /**
     * put overwrites any channel key from the data with the enum name, such as GOOGLE.
     */
    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData).apply { put("channel", channel.name) }
}
