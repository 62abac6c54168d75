/*
 * Models a banner response for Gson: an optional banner holding an optional list of materials,
 * each with a type, promotion id and cover, file and skip URLs.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * Both banner and its material_list may be null, so readers must check both levels before
 * iterating; the material type and id default to zero.
 */
data class GetBannerData(
    @SerializedName("banner")
    var banner: Banner?,
) {
    /**
     * 素材列表
     */
    data class Banner(
        @SerializedName("material_list")
        var material_list: List<ListData>? = null,
    ) {
        /**
         * banner素材信息
         */
        data class ListData(
            @SerializedName("banner_material_type")
            var banner_material_type: Int = 0,
            @SerializedName("promote_material_id")
            var promote_material_id: Long = 0L,
            @SerializedName("cover_url")
            var cover_url: String,
            @SerializedName("file_url")
            var file_url: String,
            @SerializedName("skip_url")
            var skip_url: String,
        )
    }
}
