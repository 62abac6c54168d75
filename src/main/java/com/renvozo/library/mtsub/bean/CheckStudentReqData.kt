/*
 * Student-check request body; unlike the certification request, app_id serializes as a JSON
 * number.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class CheckStudentReqData
    (
    @SerializedName("app_id")
    var app_id: Long,//指定app_id

    @SerializedName("account_id")
    var account_id: String//账号id

)
