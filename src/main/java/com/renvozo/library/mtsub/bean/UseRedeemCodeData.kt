/*
 * Gson model of a redeem result, holding a Long duration and an activity id.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class UseRedeemCodeData(
    @SerializedName("redeem_duration")
    var redeem_duration: Long,
    @SerializedName("activity_id")
    var activity_id: String
)
