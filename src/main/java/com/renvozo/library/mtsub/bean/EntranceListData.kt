/*
 * Maps the entrance list response: a status code, error code and message plus an optional list of
 * entries, each with id, name and type strings.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * 获取功能入口列表
 */
data class EntranceListData(
        @SerializedName("data")
        var data: List<ListData>? = null,
        @SerializedName("code")
        var code: Int = 0,
        @SerializedName("error_code")
        var error_code: String = "",
        @SerializedName("message")
        var message: String = ""
) {
    /**
     * Every property has a default, so missing keys leave empty strings rather than nulls.
     */
    data class ListData(
            @SerializedName("entrance_id")
            var entrance_id: String = "",
            @SerializedName("entrance_name")
            var entrance_name: String = "",
            @SerializedName("entrance_type")
            var entrance_type: String = ""
    )
}
