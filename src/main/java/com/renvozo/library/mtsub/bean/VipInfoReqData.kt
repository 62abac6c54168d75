/*
 * Holds the parameters of a membership-info request, which Gson serializes under the snake_case
 * JSON keys named in each @SerializedName.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class VipInfoReqData(
        @SerializedName("app_id")
        var app_id: Long,
        @SerializedName("commodity_id")
        var commodity_id: Int,
        @SerializedName("account_type")
        var account_type: Int,
        @SerializedName("account_id")
        var account_id: String
)
