/*
 * Gson-mapped permission-check request naming a product and a buyer by type and ID; no field has a
 * default.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class PermissionCheckReqData(
    @SerializedName("product_id") var product_id: String,
    @SerializedName("buyer_type") var buyer_type: Int,
    @SerializedName("buyer_id") var buyer_id: String
) {}
