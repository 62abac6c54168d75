/*
 * Gson request body asking for an app's entrance categories by category group code.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * 获取入口列表，参数Body
 */
data class EntranceCategoryListByGroupReqData(
        @SerializedName("category_group_code")
        var category_group_code: String,
        @SerializedName("app_id")
        var app_id: Long
) {
    /**
     * Body properties like this one are serialized with their defaults but ignored by equals,
     * hashCode and copy.
     */
    @SerializedName("platform")
    var platform = 1;//端类型

    @SerializedName("business_flag")
    var business_flag = 0;//业务场景标记

}
