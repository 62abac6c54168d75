/*
 * Gson request body of four required strings; account_type is a String here, whereas
 * RightsListReqData sends it as an Int.
 */
package com.renvozo.library.mtsub.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RightsInfoReqData(
    @SerializedName("app_id")
    var app_id: String,
    @SerializedName("account_type")
    var account_type: String,
    @SerializedName("account_id")
    var account_id: String,
    @SerializedName("commodity_id")
    var commodity_id: String,
){

}
