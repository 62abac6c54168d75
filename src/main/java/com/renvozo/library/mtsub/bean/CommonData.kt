/*
 * Holds a numeric code, error code and message mapped by Gson; absent keys keep these defaults.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class CommonData(
        @SerializedName("code")
        var code: Int = 0,
        @SerializedName("error_code")
        var error_code: String = "",
        @SerializedName("message")
        var message: String = ""
)
