/*
 * Sends just what GsonUtils.toParams makes of the renew-level request data, adding no keys.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.RenewLevelReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/renew/level.json */
class RenewLevelRequest(private val reqData: RenewLevelReqData) : SubRequest("/v2/renew/level.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
