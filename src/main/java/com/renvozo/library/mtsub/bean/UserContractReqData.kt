/*
 * Request body carrying app and account identifiers, serialized by Gson under snake_case keys.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class UserContractReqData(
    @SerializedName("app_id")
    var app_id: Long,
    @SerializedName("account_type")
    var account_type: Int,
    @SerializedName("account_id")
    var account_id: String
) {
    /**
     * Body properties, so excluded from the generated equals, hashCode, toString and copy.
     */
    @SerializedName("platform")
    var platform: Int = 1

    @SerializedName("google_id")
    var google_id: String = ""
}
