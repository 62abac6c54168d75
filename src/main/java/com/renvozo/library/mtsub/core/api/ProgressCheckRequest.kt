/*
 * Sends only what GsonUtils.toParams makes of the progress-check request data; this class adds no
 * parameter.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.ProgressCheckReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/transaction/progress_check.json */
class ProgressCheckRequest(private val reqData: ProgressCheckReqData) : SubRequest("/v2/transaction/progress_check.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
