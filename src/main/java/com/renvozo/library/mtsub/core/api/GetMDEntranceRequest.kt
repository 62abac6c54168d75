/*
 * flag_gws goes out as "true" or "false", channel goes out as the enum name such as ALL, and
 * app_id carries uid.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.MTSubAppOptions

/** /v2/meidou/entrance_products.json */
class GetMDEntranceRequest(private val uid: String, private val entranceBizCode: String, private val flagGws: Boolean, private val channel: MTSubAppOptions.Channel) : SubRequest("/v2/meidou/entrance_products.json") {

    override fun getParams(): Map<String, String> = hashMapOf("app_id" to uid, "entrance_biz_code" to entranceBizCode, "flag_gws" to flagGws.toString(), "channel" to channel.name)
}
