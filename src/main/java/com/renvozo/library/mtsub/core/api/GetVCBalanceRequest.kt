/*
 * Sends one parameter, app_id, holding the uid string given.
 */
package com.renvozo.library.mtsub.core.api

/** /v2/virtual_currency/balance.json */
class GetVCBalanceRequest(private val uid: String) : SubRequest("/v2/virtual_currency/balance.json") {

    override fun getParams(): Map<String, String> = hashMapOf("app_id" to uid)
}
