package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * 订单进度查询接口入参
 */
data class ProgressCheckReqData(
    @SerializedName("transaction_type")
    var transaction_type: Int?,
    @SerializedName("transaction_id")
    var transaction_id: String,
)
