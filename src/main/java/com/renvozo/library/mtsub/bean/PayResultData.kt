/*
 * Gson-mapped payment outcome; errorData is declared outside the constructor, so data-class
 * equals, copy and toString ignore it.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class PayResultData(@SerializedName("isSucceed") val isSucceed: Boolean, @SerializedName("isClick") val isClick: Boolean) {

    @SerializedName("errorData")
    var errorData: ErrorData? = null
}
