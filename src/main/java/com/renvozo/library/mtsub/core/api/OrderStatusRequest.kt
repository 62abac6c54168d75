/*
 * The order id is sent under the key transaction_id.
 */
package com.renvozo.library.mtsub.core.api

/** /v2/transaction/status.json */
class OrderStatusRequest(private val orderId: String) : SubRequest("/v2/transaction/status.json") {

    override fun getParams(): Map<String, String> = hashMapOf("transaction_id" to orderId)
}
