/*
 * Holds one music track setting as a Gson-mapped bean: time range, volume, trim start, rhythm
 * switch and points, and download metadata. As a Downloadable it reports download type 3 and takes
 * its local config path via setDownloadConfigPath.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

data class VideoSameMusic(
    //起始时间
    @SerializedName("start_time")
    var startTime: Long,
    //结束时间
    @SerializedName("end_time")
    var endTime: Long,
    //音乐音量
    @SerializedName("music_volume")
    var volume: Float,
    //音乐裁剪开始时间
    @SerializedName("music_start_time")
    var musicStartTime: Long,
    //定位信息
    @SerializedName("start_time_inset")
    var startOffset: Long,
    //音乐名
    @SerializedName("music_name")
    var musicName: String?,
    //material_id
    @SerializedName("material_id")
    var materialId: String,
    //音乐Url
    @SerializedName("music_url")
    var musicUrl: String? = null,
    //跟踪节奏开关
    @SerializedName("rhythm_switch")
    var cadenceOn: Boolean = false,
    //节奏类型选项
    @SerializedName("rhythm_tab")
    var cadenceType: Int = 0,
    //节奏信息
    @SerializedName("rhythm_info")
    var cadences: VideoSameMusicCadence? = null,
    var level: Int?,
    //音乐类型
    @SerializedName("music_type")
    var musicType: Int?,
    //配置路径
    @SerializedName("config_path")
    var configPath: String?
) : BaseBean(), Downloadable {

    override fun getBubbleType(): Int {
        // super<Downloadable> selects the Downloadable implementation explicitly.
        return super<Downloadable>.getBubbleType()
    }

    override fun getDownloadType(): Int {
        // Fixed type 3 here, whereas scene beans report 6.
        return 3
    }

    override fun setDownloadConfigPath(configPath: String) {
        // Overwrites any config_path value parsed from JSON.
        this.configPath = configPath
    }
}
