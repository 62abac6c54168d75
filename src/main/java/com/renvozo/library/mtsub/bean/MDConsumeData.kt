/*
 * Holds a list of ConsumeItem records and a cursor string, which Gson maps from JSON.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class MDConsumeData(
    @SerializedName("list")
    var list: List<ConsumeItem> = emptyList(),
    //全量数据增量更新Cursor
    @SerializedName("cursor")
    var cursor: String = "",
) {
    /**
     * One record; no field has a default, so Kotlin callers must pass all four.
     */
    data class ConsumeItem(
        @SerializedName("order_id")
        var order_id: String,
        @SerializedName("pay_time")
        var pay_time: Long,
        @SerializedName("product_name")
        var product_name: String,
        @SerializedName("meidou_amount")
        var meidou_amount: Int,
    )
}
