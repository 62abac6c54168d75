/*
 * Parameters are exactly GsonUtils.toParams of the popup request data, with nothing added.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.PopupConfigReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/popup/config.json */
class PopupConfigRequest(private val reqData: PopupConfigReqData) : SubRequest("/v2/popup/config.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
