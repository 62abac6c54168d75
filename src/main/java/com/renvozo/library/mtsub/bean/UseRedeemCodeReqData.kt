/*
 * Gson request body that sends a redeem code together with a numeric app id.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class UseRedeemCodeReqData(
    @SerializedName("app_id")
    var app_id: Long,
    @SerializedName("redeem_code")
    var redeem_code: String
)
