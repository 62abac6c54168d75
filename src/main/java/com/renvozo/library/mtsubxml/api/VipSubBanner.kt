package com.renvozo.library.mtsubxml.api

import com.renvozo.library.mtsub.bean.GetBannerData

/** One banner of the VIP window: a picture, or a video with its cover. */
class VipSubBanner(val data: GetBannerData.Banner.ListData) {
    /** Material type 2 is a video; any other type is a picture. */
    fun isVideo(): Boolean = data.banner_material_type == 2

    fun getCoverUrl(): String = data.cover_url

    fun getVideoUrl(): String = data.file_url

    fun getSkipUrl(): String = data.skip_url

    override fun toString(): String = "VipSubBanner(${data.promote_material_id}, video=${isVideo()})"
}
