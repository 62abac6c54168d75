/*
 * Gson model of a student certification response holding one result string.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class CertifiedStudentData
(
    @SerializedName("result")
    var result: String
)
