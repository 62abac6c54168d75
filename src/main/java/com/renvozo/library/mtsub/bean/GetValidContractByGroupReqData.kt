/*
 * Request body asking for the valid contract of one vip group on one account.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class GetValidContractByGroupReqData (

    /**
     * appid
     */
    @SerializedName("app_id")
    var app_id: Long,

    /**
     * 生效group
     */
    @SerializedName("vip_group")
    var vip_group: String,

    @SerializedName("account_type")
    var account_type: Int,

    @SerializedName("account_id")
    var account_id: String,

    ) {

    /**
     * 生效平台
     */
    @SerializedName("platform")
    var platform: Int = 1

    /**
     * Like platform, google_id is declared in the class body, so it is left out of equals,
     * hashCode, toString and copy and is set by assignment after construction.
     */
    @SerializedName("google_id")
    var google_id: String = ""
}
