/*
 * Sends the same single app_id parameter as EntranceListRequest, read from
 * RuntimeInfo.getMainAppId() when getParams runs.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.core.config.RuntimeInfo

/** /v2/account/balance.json */
class QueryAccountBalanceRequest() : SubRequest("/v2/account/balance.json") {

    override fun getParams(): Map<String, String> = hashMapOf("app_id" to RuntimeInfo.getMainAppId())
}
