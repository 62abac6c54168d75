/*
 * Request body for a paged listing; the constructor takes the app and account, and the paging and
 * filter properties are set afterwards.
 */
package com.renvozo.library.mtsub.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RightsListReqData(
    @SerializedName("app_id")
    var app_id: Long = -1,
    @SerializedName("account_type")
    var account_type: Int = -1,
    @SerializedName("account_id")
    var account_id: String = "",
) {
    /**
     * These properties sit outside the constructor, so data-class equals, hashCode, copy and
     * toString ignore them, though Gson still serializes them.
     */
    @SerializedName("platform")
    var platform: Int = -1

    @SerializedName("type")
    var type: Int = -1

    // 商户ID
    @SerializedName("merchant")
    var merchant: String = ""

    @SerializedName("category")
    var category: String = ""

    @SerializedName("page")
    var page: Int = -1

    @SerializedName("count")
    var count: Int = -1
}
