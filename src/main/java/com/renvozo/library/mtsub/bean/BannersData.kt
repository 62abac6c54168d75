package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * 横幅列表
 *
 * @property data Data
 */
data class BannersData(@SerializedName("data") var data: List<BannerData> = emptyList()) {

    /**
     * @property category_name 类型名称
     * @property category_type 展示类型
     */
    data class BannerData(@SerializedName("category_name") var category_name: String = "",
                          @SerializedName("entrance_biz_code") var entrance_biz_code: String = "",
                          @SerializedName("category_type") var category_type: Int = 1,
                          @SerializedName("scribe_banner_list") var scribe_banner_list: List<GetBannerData.Banner.ListData> = emptyList(),
                          @SerializedName("meidou_banner_list") var meidou_banner_list: List<GetBannerData.Banner.ListData> = emptyList())
}
