/*
 * Gson-mapped data class for the formula saved from a video edit: canvas ratio and size,
 * apply-to-all flags for canvas, filter and transition, and nullable lists of clips, scenes,
 * stickers, music, pips and frames. SerializedName maps most fields to snake_case JSON keys. When
 * the constructor is called without them, the version, minimum supported version and platform
 * fields take their defaults from the companion constants.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

/**
 * 最新视频编辑保存的配方信息
 */
data class VideoSameStyle(
    var version: Int = CURRENT_VERSION,
    @SerializedName("minimum_supported_version")
    var minSupportVersion: Int = MINIMUM_SUPPORTED_VERSION,
    @SerializedName("canvas_ratio")
    var canvasRatio: Int,
    @SerializedName("canvas_size_width")
    var canvasWidth: Float,
    @SerializedName("canvas_size_height")
    var canvasHeight: Float,
    @SerializedName("canvas_apply_all")
    var isCanvasApplyAll: Boolean,
    @SerializedName("filter_apply_all")
    var isFilterApplyAll: Boolean,
    @SerializedName("transition_apply_all")
    var isTransitionApplyAll: Boolean,
    @SerializedName("medias")
    var videoClipList: ArrayList<VideoSameClip>?,
    @SerializedName("scenes")
    var sceneList: ArrayList<VideoSameScene>?,
    @SerializedName("bubbles")
    var stickerList: ArrayList<VideoSameSticker>?,
    var musics: ArrayList<VideoSameMusic>?,
    val pips: ArrayList<Pip>?,
    @SerializedName("topic_material_id")
    val topicMaterialId: Long = 0,
    @SerializedName("borders")
    var frameList: ArrayList<VideoSameFrame>?,
    val platform: String = PLAT_FROM
) : BaseBean() {

    /**
     * Constants shared by the constructor defaults and by other formula code.
     */
    companion object {
        /**
         * Default for the platform field, serialized under the key "platform".
         */
        const val PLAT_FROM = "Android"

        /**
         * 当前App中 配方文件版本
         */
        const val CURRENT_VERSION = 103
        /**
         * Default for minSupportVersion, written under the minimum_supported_version key.
         */
        const val MINIMUM_SUPPORTED_VERSION = 0

        /**
         * 带饰框的配方的最小版本
         */
        const val CURRENT_FRAME_VERSION = 102

        /**
         * 单个视频片段最短合法时长
         */
        const val MINIMAL_SINGLE_CLIP_VIDEO_DURATION = 100L
    }
}
