/*
 * Gson body asking VIP info for one account within a product group; here app and account type are
 * numbers.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class VipInfoByGroupReqData(

    @SerializedName("app_id")
    var app_id: Long,

    /** 商品组号 */
    @SerializedName("vip_group")
    var vip_group: String,

    /** 用户类型 */
    @SerializedName("account_type")
    var account_type: Int,

    /** 用户id */
    @SerializedName("account_id")
    var account_id: String,
) {
    /**
     * Set these after construction; platform defaults to 1 and the strings to empty.
     */
    @SerializedName("bizCode")
    var bizCode: String = ""

    /** 请求平台 */
    @SerializedName("platform")
    var platform: Int = 1

    /** 谷歌id */
    @SerializedName("google_id")
    var google_id: String = ""
}
