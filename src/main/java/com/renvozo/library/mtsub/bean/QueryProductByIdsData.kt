package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * queryProductByIds的入参
 */
data class QueryProductByIdsData(
    @SerializedName("product_ids")
    var product_ids: String,
    @SerializedName("country_code")
    var country_code: String,
)
