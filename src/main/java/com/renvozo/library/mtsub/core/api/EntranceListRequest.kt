/*
 * app_id is read from RuntimeInfo.getMainAppId() when getParams runs, and it is the only parameter
 * here.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.core.config.RuntimeInfo

/** /v2/entrance/list.json */
class EntranceListRequest() : SubRequest("/v2/entrance/list.json") {

    override fun getParams(): Map<String, String> = hashMapOf("app_id" to RuntimeInfo.getMainAppId())
}
