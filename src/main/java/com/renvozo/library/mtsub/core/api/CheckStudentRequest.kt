/*
 * Sends to /v2/student/check.json only what GsonUtils.toParams makes of the given request data,
 * adding no keys.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.CheckStudentReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/student/check.json */
class CheckStudentRequest(private val reqData: CheckStudentReqData) : SubRequest("/v2/student/check.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
