/*
 * Takes the same request data type as EntranceByBizCodeRequest, but sends it to the plural
 * product_lists path and adds no channel parameter.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.EntranceProductByBizCodeReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/entrance/product_lists_by_biz_code.json */
class EntranceProductsByBizCodeRequest(private val reqData: EntranceProductByBizCodeReqData) : SubRequest("/v2/entrance/product_lists_by_biz_code.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
