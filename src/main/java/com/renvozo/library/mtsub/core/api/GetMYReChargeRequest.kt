/*
 * A null item id or code leaves that key out; only app_id is always sent.
 */
package com.renvozo.library.mtsub.core.api

/** /v2/meiye/recharge_list.json */
class GetMYReChargeRequest(private val uid: String, private val itemId: Int?, private val itemCode: String?) : SubRequest("/v2/meiye/recharge_list.json") {

    override fun getParams(): Map<String, String> = itemParams(uid, itemId, itemCode)
}
