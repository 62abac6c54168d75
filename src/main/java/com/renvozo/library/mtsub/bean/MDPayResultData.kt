/*
 * Holds a transaction's type code and id, mapped by Gson to the snake_case JSON keys.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class MDPayResultData(

        @SerializedName("transaction_type")
        var transaction_type: Int,

        @SerializedName("transaction_id")
        var transaction_id: String
)
