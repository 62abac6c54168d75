/*
 * Gson maps a response that pairs gids with purchase tokens, plus a result code, error code and
 * message.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class GidsData(
    @SerializedName("data")
    var `data`: List<ListData>? = null,
    @SerializedName("code")
    var code: Int,
    @SerializedName("error_code")
    var error_code: String,
    @SerializedName("message")
    var message: String
) {
    /**
     * Either field is null when its key is missing.
     */
    data class ListData(
        @SerializedName("gid")
        var gid: String? = null,
        @SerializedName("purchase_token")
        var purchase_token: String? = null
    )
}
