/*
 * Holds an error code and message for Gson, plus a pay-finished flag that defaults to true.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class ErrorData(
    @SerializedName("error_code")
    var error_code: String,
    @SerializedName("message")
    var message: String,
) {
    /**
     * 支付是否已结束，默认为true
     */
    @SerializedName("isPayFinish")
    var isPayFinish = true
}
