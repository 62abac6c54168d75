/*
 * gid is read from RuntimeInfo when getParams runs, so a gid set after construction but before
 * that call is the one sent.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.core.config.RuntimeInfo

/** /v2/transaction/last_by_gid.json */
class OrderIdByGidRequest(private val uid: Long) : SubRequest("/v2/transaction/last_by_gid.json") {

    override fun getParams(): Map<String, String> = hashMapOf("app_id" to uid.toString(), "gid" to RuntimeInfo.gid)
}
