/*
 * The gid is passed in rather than read from RuntimeInfo, and is_weekly_free goes out as the
 * string given.
 */
package com.renvozo.library.mtsub.core.api

/** /v2/function/strategy_free.json */
class GetFunctionStrategyFreeRequest(private val gid: String, private val functionCode: String, private val partnerId: String, private val isWeeklyFree: String) : SubRequest("/v2/function/strategy_free.json") {

    override fun getParams(): Map<String, String> = hashMapOf("gid" to gid, "function_code" to functionCode, "partner_id" to partnerId, "is_weekly_free" to isWeeklyFree)
}
