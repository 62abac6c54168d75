/*
 * Sends three parameters; the uid constructor value goes out under the key app_id, not uid.
 */
package com.renvozo.library.mtsub.core.api

/** /v2/function/user_check.json */
class FunctionUserCheckRequest(private val uid: String, private val functionCode: String, private val partnerId: String) : SubRequest("/v2/function/user_check.json") {

    override fun getParams(): Map<String, String> = hashMapOf("app_id" to uid, "function_code" to functionCode, "partner_id" to partnerId)
}
