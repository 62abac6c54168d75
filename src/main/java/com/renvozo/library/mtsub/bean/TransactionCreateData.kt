/*
 * Gson data holder for a transaction's type, id, financial content and payment mode, with zero or
 * empty defaults for absent keys.
 */
package com.renvozo.library.mtsub.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TransactionCreateData(
    @SerializedName("transaction_type")
    var transaction_type: Int = 0,
    @SerializedName("transaction_id")
    var transaction_id: String = "",
    @SerializedName("financial_content")
    var financial_content: String = "",
    @SerializedName("pay_mode")
    var pay_mode: Int = 0

){

}
