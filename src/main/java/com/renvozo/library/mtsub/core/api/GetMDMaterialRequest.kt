/*
 * The data's converted fields are sent with app_id set to uid afterwards, so uid wins over any
 * app_id in the data.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.MDMaterialReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/meidou/material.json */
class GetMDMaterialRequest(private val uid: String, private val reqData: MDMaterialReqData) : SubRequest("/v2/meidou/material.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData).apply { put("app_id", uid) }
}
