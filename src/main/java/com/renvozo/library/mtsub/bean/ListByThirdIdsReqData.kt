/*
 * Request body that Gson maps to snake_case JSON keys; the numeric fields default to -1.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class ListByThirdIdsReqData(
    @SerializedName("third_product_ids")
    var third_product_ids: String = "",
    @SerializedName("app_id")
    var app_id: Long = -1,
    @SerializedName("platform")
    var platform: Int = -1,
) {
    /**
     * Because it is declared in the body, country_code is left out of equals, hashCode, toString
     * and copy.
     */
    @SerializedName("country_code")
    var country_code: String = ""
}
