/*
 * Its single parameter, app_id, carries the uid given.
 */
package com.renvozo.library.mtsub.core.api

/** /v2/meidou/balance.json */
class GetMDBalanceRequest(private val uid: String) : SubRequest("/v2/meidou/balance.json") {

    override fun getParams(): Map<String, String> = hashMapOf("app_id" to uid)
}
