/*
 * All three ids are sent as strings, so an Int appId of 7 becomes "7".
 */
package com.renvozo.library.mtsub.core.api

/** /v2/contract/relieve.json */
class RelieveContractRequest(private val contractId: String, private val accountId: String, private val appId: Int) : SubRequest("/v2/contract/relieve.json") {

    override fun getParams(): Map<String, String> = hashMapOf("contract_id" to contractId, "account_id" to accountId, "app_id" to appId.toString())
}
