/*
 * Gson request body asking for the entrance banners of one category group in one app.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * 获取入口Banner列表，参数Body
 */
data class EntranceBannerListByGroupReqData(
        @SerializedName("category_group_code")
        var category_group_code: String,
        @SerializedName("app_id")
        var app_id: Long
) {
    /**
     * Declared outside the constructor, so it is serialized but excluded from equals, hashCode and
     * copy.
     */
    @SerializedName("material_partition_type")
    var material_partition_type = 2;//素材frame渲染分区类型

}
