/*
 * Gson-mapped settlement record pairing a numeric transaction type with a transaction id.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class VirtualCurrencySettlementData(

    @SerializedName("transaction_type")
    var transactionType: Long,

    @SerializedName("transaction_id")
    var transactionId: Long
)
