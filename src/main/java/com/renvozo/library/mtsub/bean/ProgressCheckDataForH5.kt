package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * 订单进度查询接口返回的数据
 */
data class ProgressCheckDataForH5(
    @SerializedName("transaction_type")
    var transaction_type: Int = 0,
    @SerializedName("transaction_id")
    var transaction_id: String = "",
    @SerializedName("transaction_status")
    var transaction_status: Int = 0, //交易状态
    @SerializedName("delivery_status")
    var delivery_status: Int = 0, //交付状态
    @SerializedName("pay_status")
    var pay_status: Int = 0, //支付状态
)
