/*
 * Sends app_id, function_code and item_id, where app_id carries the value passed as uid.
 */
package com.renvozo.library.mtsub.core.api

/** /v2/function/entrance_products.json */
class GetEntranceProductsByFunctionRequest(private val uid: String, private val functionCode: String, private val itemId: String) : SubRequest("/v2/function/entrance_products.json") {

    override fun getParams(): Map<String, String> = hashMapOf("app_id" to uid, "function_code" to functionCode, "item_id" to itemId)
}
