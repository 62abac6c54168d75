/*
 * Gson-mapped payment info; all three fields default to empty strings, and orderId may be null.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class PayInfoData(
    @SerializedName("transactionId") var transactionId: String = "",
    @SerializedName("data") var data: String = "",
    @SerializedName("orderId") var orderId: String? = ""
)
