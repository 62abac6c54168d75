/*
 * Gson model of a student check response: a status string and the certification time.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class CheckStudentData
    (
    @SerializedName("is_student")
    var is_student: String,
    @SerializedName("certified_time") //认证时间
    var certified_time: Long
)
