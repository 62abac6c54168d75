/*
 * Gson model pairing a transaction id with its type, read from capitalized JSON keys.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class TransactionInfoData(
    @SerializedName("TransactionId")
    var TransactionId: String,
    @SerializedName("TransactionType")
    var TransactionType: String
)
