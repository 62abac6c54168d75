/*
 * The Long uid goes out as its decimal string under app_id.
 */
package com.renvozo.library.mtsub.core.api

/** /v2/redeem/prefix.json */
class GetRedeemPrefixRequest(private val uid: Long) : SubRequest("/v2/redeem/prefix.json") {

    override fun getParams(): Map<String, String> = hashMapOf("app_id" to uid.toString())
}
