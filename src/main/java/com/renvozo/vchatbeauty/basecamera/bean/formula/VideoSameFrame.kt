/*
 * Describes one frame overlay read from JSON by Gson: its material, resource type and URL, the
 * span it shows in milliseconds and its custom size. As a Downloadable it keeps the config path
 * that a download sets.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

data class VideoSameFrame(
    @SerializedName("material_id")
    val materialId: String,
    @SerializedName("resource_type")
    var type: Int,//边框和人像边框类型  //0:边框（IMGObject） 1：人像边框  2：动态边框（VideoStickerObject）
    @SerializedName("resource_url")
    var resourceUrl: String?,
    @SerializedName("start_time")
    var startAtMs: Long,
    @SerializedName("end_time")
    var endAtMs: Long,
    @SerializedName("custom_res_duration")
    var defaultEffectDurationMs: Long,
    @SerializedName("custom_res_width")
    var customWidth: Int,
    @SerializedName("custom_res_height")
    var customHeight: Int,
    @SerializedName("border_type")
    var frameType:Int,//添加框的关键字段 0：普通动态边框  1：复杂动态边框
    var level:Int?,
    var configPath:String?,
): BaseBean(),Downloadable {

    /**
     * 是否是动态边框
     */
    fun isVideo() = type == 2

    /**
     * Returns 2, which sets frames apart from filters, which return 1.
     */
    override fun getDownloadType(): Int = 2

    /**
     * Replaces any earlier path with the given one.
     */
    override fun setDownloadConfigPath(configPath: String) {
        this.configPath = configPath
    }
}
