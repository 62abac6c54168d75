/*
 * Works like the user check with message_id added; the uid constructor value is sent as app_id.
 */
package com.renvozo.library.mtsub.core.api

/** /v2/function/user_consume.json */
class FunctionUserConsumeRequest(private val uid: String, private val functionCode: String, private val partnerId: String, private val messageId: String) : SubRequest("/v2/function/user_consume.json") {

    override fun getParams(): Map<String, String> = hashMapOf("app_id" to uid, "function_code" to functionCode, "partner_id" to partnerId, "message_id" to messageId)
}
