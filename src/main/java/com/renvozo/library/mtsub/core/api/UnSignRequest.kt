/*
 * Asks the server to end a contract, sending the contract id as the single parameter contract_id.
 */
package com.renvozo.library.mtsub.core.api

/** /v2/contract/unsign.json */
class UnSignRequest(private val contractId: String) : SubRequest("/v2/contract/unsign.json") {

    override fun getParams(): Map<String, String> = hashMapOf("contract_id" to contractId)
}
