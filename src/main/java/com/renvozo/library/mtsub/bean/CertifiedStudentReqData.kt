/*
 * Gson request body carrying the app and account ids.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class CertifiedStudentReqData
(
    @SerializedName("app_id")
    var app_id: String,//指定app_id
    @SerializedName("account_id")
    var account_id: String//账号id

) {
    // Because it is declared in the body, equals, hashCode and copy ignore it.
    @SerializedName("cancel")
    var cancel: String = ""
}
