/*
 * Parameters for /v2/student/certify.json are exactly what GsonUtils.toParams makes of the request
 * data, with nothing added here.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.CertifiedStudentReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/student/certify.json */
class CertifiedStudentRequest(private val reqData: CertifiedStudentReqData) : SubRequest("/v2/student/certify.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
