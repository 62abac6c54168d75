/*
 * Sends the group's banner-list request data unchanged, as converted by GsonUtils.toParams, with
 * no channel or app_id added.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.EntranceBannerListByGroupReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/entrance/banner_list_by_group.json */
class GetEntranceBannerListByGroupRequest(private val reqData: EntranceBannerListByGroupReqData) : SubRequest("/v2/entrance/banner_list_by_group.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
