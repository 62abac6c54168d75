/*
 * Sends only what GsonUtils.toParams makes of the permission-check request data; this class adds
 * no key.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.PermissionCheckReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/permission/check.json */
class PermissionCheckRequest(private val reqData: PermissionCheckReqData) : SubRequest("/v2/permission/check.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
