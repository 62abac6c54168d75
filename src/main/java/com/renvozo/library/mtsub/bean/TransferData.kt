/*
 * Gson model of three string payloads, which TransactionCreateReqData carries in its transferData
 * field.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class TransferData(
    @SerializedName("base_data")
    var base_data: String,
    @SerializedName("business_data")
    var business_data: String,
    @SerializedName("big_data")
    var big_data: String
)
