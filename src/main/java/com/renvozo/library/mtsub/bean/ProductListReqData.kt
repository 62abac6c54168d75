/*
 * Gson request body for a product list query, keyed by app_id.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class ProductListReqData(@SerializedName("app_id") var app_id: Long) {
    /**
     * supplier_id, product_type and member_type default to -1 and are set after construction.
     */
    @SerializedName("supplier_id")
    var supplier_id: Int = -1
    @SerializedName("product_type")
    var product_type: Int = -1
    @SerializedName("uid")
    var uid: String = ""
    @SerializedName("country_code")
    var country_code: String = ""
    /**
     * platform alone defaults to 1 rather than -1.
     */
    @SerializedName("platform")
    var platform: Int = 1
    @SerializedName("member_type")
    var member_type: Int = -1
}
