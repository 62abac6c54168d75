/*
 * Gson model of a response carrying a status code, an error code, a message and an optional list
 * pairing transaction ids with purchase tokens.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class TransactionIdData(
    @SerializedName("data")
    var data: List<ListData>? = null,
    @SerializedName("code")
    var code: Int,
    @SerializedName("error_code")
    var error_code: String,
    @SerializedName("message")
    var message: String
) {

    data class ListData(
        @SerializedName("transaction_id")
        var transaction_id: String = "",
        @SerializedName("purchase_token")
        var purchase_token: String = ""
    )
}
