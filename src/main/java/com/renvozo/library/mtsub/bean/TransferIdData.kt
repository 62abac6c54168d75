/*
 * Gson model holding a single transfer_id string, the same key that TransactionCreateReqData
 * sends.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class TransferIdData(
    @SerializedName("transfer_id")
    var transfer_id: String
)
