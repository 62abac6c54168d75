/*
 * Sends only what GsonUtils.toParams makes of the category-list request data; unlike the product
 * requests, it adds no channel.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.EntranceCategoryListByGroupReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/entrance/category_list_by_group.json */
class GetEntranceCategoryListByGroupRequest(private val reqData: EntranceCategoryListByGroupReqData) : SubRequest("/v2/entrance/category_list_by_group.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
