/*
 * Gson serializes this request body, which asks for an account's valid contracts.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * platform is declared outside the constructor, so it is sent as 1 unless reassigned, but it is
 * not part of equals or copy.
 */
data class GetValidContractReqData(
    //应用id
    @SerializedName("app_id")
    var app_id: Long,
    //账户类型
    @SerializedName("account_type")
    var account_type: Int,
    //账户id
    @SerializedName("account_id")
    var account_id: String
){
    //平台
    @SerializedName("platform")
    var platform: Int = 1
}
