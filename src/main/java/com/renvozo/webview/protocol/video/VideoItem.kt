package com.renvozo.webview.protocol.video

import com.google.gson.annotations.SerializedName
import com.renvozo.webview.utils.FileNameGenerator

/**
 * width	视频宽度	number
 * height	视频高度	number
 * duration	视频总时长	number
 * size	视频文件大小	number
 * orientation	视频方向	String
 * type	视频格式	String	视频的格式，比如 mp4
 * bitrate	视频比特率	number
 * fps	视频帧率	number
 * tempFilePath	视频的临时文件路径	String
 * thumbTempFilePath	视频缩略图临时文件路径	String
 */
class VideoItem(
        path: String,
        @SerializedName("size")
        val size: Long,
        @SerializedName("thumbTempFilePath")
        var thumbTempFilePath: String?
) {
    @SerializedName("width")
    var width: Int? = null

    @SerializedName("height")
    var height: Int? = null

    @SerializedName("duration")
    var duration: Double? = null

    @SerializedName("orientation")
    var orientation: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("bitrate")
    var bitrate: Long? = null

    @SerializedName("fps")
    var fps: Float? = null

    @SerializedName("tempFilePath")
    val tempFilePath: String = path

    @SerializedName("id")
    val fileId: String = FileNameGenerator.generate(path)
}
