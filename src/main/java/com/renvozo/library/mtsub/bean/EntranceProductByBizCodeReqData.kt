/*
 * Gson request body asking for entrance products by business code within one app.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class EntranceProductByBizCodeReqData(
        @SerializedName("app_id")
        var app_id: Long,
        @SerializedName("entrance_biz_code")
        var entrance_biz_code: String,
) {
    /**
     * Sent as -1 unless a caller assigns a platform before serialization.
     */
    @SerializedName("platform")
    var platform: Int = -1 //端类型

    @SerializedName("business_flag")
    var business_flag: Int = 0 //业务场景标记

    @SerializedName("vip_group")
    var vip_group: String = "" // 会员权益组合
}
