/*
 * Gson body asking VIP info for one account and entrance scene; keys follow the SerializedName
 * annotations.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * All four fields are required Strings with no defaults.
 */
data class VipInfoByEntranceReqData(

    @SerializedName("app_id")
    var app_id: String,

    /** 用户类型 */
    @SerializedName("account_type")
    var account_type: String,

    /** 用户id */
    @SerializedName("account_id")
    var account_id: String,

    /** 场景id */
    @SerializedName("entrance_biz_code")
    var entrance_biz_code: String,
)
