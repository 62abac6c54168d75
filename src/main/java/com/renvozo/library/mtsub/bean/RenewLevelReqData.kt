package com.renvozo.library.mtsub.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RenewLevelReqData(
    @SerializedName("app_id")
    var app_id: String,
    @SerializedName("google_order_Id")
    var google_order_Id: String,
    @SerializedName("product_id")
    var product_id: String,
) {
}
