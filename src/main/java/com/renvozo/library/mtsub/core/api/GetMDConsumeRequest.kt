/*
 * item_id and item_code are each sent only when non-null, through itemParams.
 */
package com.renvozo.library.mtsub.core.api

/** /v2/meidou/consume_list.json */
class GetMDConsumeRequest(private val uid: String, private val itemId: Int?, private val itemCode: String?) : SubRequest("/v2/meidou/consume_list.json") {

    override fun getParams(): Map<String, String> = itemParams(uid, itemId, itemCode)
}
