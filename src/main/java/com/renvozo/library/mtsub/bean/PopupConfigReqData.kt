/*
 * Gson request body naming which popup to fetch for an app and entrance.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class PopupConfigReqData(
        @SerializedName("app_id")
        var app_id: String,
        @SerializedName("entrance_biz_code")
        var entrance_biz_code: String,
        @SerializedName("popup_key")
        var popup_key: String
) {
    /**
     * Optional, set after construction; empty string by default.
     */
    @SerializedName("business_flag")
    var business_flag: String = ""

    @SerializedName("product_id")
    var product_id: String = ""
}
