/*
 * Sends what GsonUtils.toParams makes of QueryProductByIdsData and, unlike ProductListRequest,
 * adds no channel.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.QueryProductByIdsData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/product/list_by_ids.json */
class ListByIdsRequest(private val reqData: QueryProductByIdsData) : SubRequest("/v2/product/list_by_ids.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
