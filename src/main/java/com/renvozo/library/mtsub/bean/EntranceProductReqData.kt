/*
 * Gson request body asking for the products of one entrance in an app.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * 获取入口商品列表，参数Body
 */
data class EntranceProductReqData(
        @SerializedName("app_id")
        var app_id: Long,
        @SerializedName("entrance_id")
        var entrance_id: String,
) {
    /**
     * Sent as -1 unless reassigned first.
     */
    @SerializedName("platform")
    var platform: Int = -1 //端类型
}
