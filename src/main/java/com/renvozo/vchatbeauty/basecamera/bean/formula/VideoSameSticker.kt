/*
 * Maps one timed sticker from JSON and handles it as a Downloadable: type doubles as the bubble
 * type, the download type is fixed at 7, and the path passed to setDownloadConfigPath is stored in
 * configPath.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

data class VideoSameSticker(
    @SerializedName("start_time") var startTime: Long,//单位毫秒
    @SerializedName("end_time") var endTime: Long,
    @SerializedName("classify_id") var classifyId: Long,
    @SerializedName("material_id") var materialId: String,
    @SerializedName("category_id") var categoryId: Long,
    var type: Int,
    @SerializedName("resource_url") var resource_url: String? = "",//贴纸下载
    @SerializedName("cloud_key") var cloud_key: String? = null,//贴纸下载
    @SerializedName("view_info") var viewInfo: StickerViewInfo?,
    var level: Int?,
    @SerializedName("animation") var materialAnimation: MaterialAnimation?,
    @SerializedName("config_path") var configPath: String?,//本地路径,用于判断下载
) : Downloadable, BaseBean() {
    override fun getBubbleType(): Int {
        return type
    }

    override fun getDownloadType(): Int {
        return 7
    }

    /**
     * configPath is a constructor property, so this write changes the results of equals, hashCode
     * and toString for this instance.
     */
    override fun setDownloadConfigPath(configPath: String) {
        this.configPath = configPath
    }

}
