/*
 * Product-list parameters are the converted request data with channel set last, so a channel field
 * in the data is replaced by the enum name.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsub.bean.ProductListReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/product/list.json */
class ProductListRequest(private val reqData: ProductListReqData, private val channel: MTSubAppOptions.Channel) : SubRequest("/v2/product/list.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData).apply { put("channel", channel.name) }
}
