/*
 * Gson-serialized trade-history request keyed by app, supplier and user id, with a cursor that
 * starts empty and is set after construction.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class VipTradeHistoryReqData(
    @SerializedName("app_id")
    var app_id: Int,

    @SerializedName("supplier_id")
    var supplier_id: Int,

    @SerializedName("uid")
    var uid: Int
) {
    @SerializedName("cursor")
    var cursor: String = ""
}
