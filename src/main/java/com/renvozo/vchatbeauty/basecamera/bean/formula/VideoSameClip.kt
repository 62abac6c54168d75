/*
 * Describes one clip of a video formula, read from JSON by Gson, where annotated fields take their
 * keys from SerializedName. It also reports a fixed download type and accepts a config path
 * through its Downloadable overrides. durationWithSpeed passes duration and speed through
 * applySpeed in the companion.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

data class VideoSameClip(
        var duration: Long,
        @SerializedName("resource_type")
        var type: Int,
        @SerializedName("origin_volume")
        var volume: Float,
        var locked: Boolean,
        @SerializedName("resource_url")
        var resourceUrl: String,
        var edit: VideoSameEdit?,
        var speed: VideoSameSpeed?,
        var filter: VideoSameFilter?,
        var transition: VideoSameTransition?,
        @SerializedName("borders")
        var frameList: ArrayList<VideoSameFrame>?,
        @SerializedName("animation")
        var videoAnimation: VideoAnimation?,
        @SerializedName("config_path")
        var configPath: String?,
        var rotate: Int?,
        /**
         * 转场时长，默认为0
         */
        var transitionTime: Long = 0
) : BaseBean(), Downloadable {
    companion object {
        const val TYPE_UNKNOWN = 0
        const val TYPE_PIC = 1
        const val TYPE_VIDEO = 2
        const val TYPE_GIF = 3

        /**
         * 应用速度后的持续时间
         */
        fun applySpeed(duration: Long, speed: VideoSameSpeed?): Long {
            // Curve mode returns the duration unchanged through keepDuration. Linear mode divides
            // by the speed value, so 3000 at value 2 gives 1500. A null speed or any other mode
            // returns the raw duration.
            return if (speed?.speedMode == VideoSameSpeed.CURVE_SPEED) {
                keepDuration(duration, speed)
            } else if (speed?.speedMode == VideoSameSpeed.LINEAR_SPEED) {
                (duration / speed!!.value).toLong()
            } else duration
        }

        private fun keepDuration(duration: Long, speed: VideoSameSpeed?): Long =
                duration

    }

    /**
     * The path handed in by the download flow is kept in configPath, the same field filled from
     * the config_path key.
     */
    override fun setDownloadConfigPath(configPath: String) {
        this.configPath = configPath
    }

    val durationWithSpeed: Long
        get() = applySpeed(duration, speed)

    override fun getDownloadType(): Int = 8

    /**
     * GIF and unknown types count as neither a picture nor a video.
     */
    val isPic: Boolean
        get() = type == TYPE_PIC

    val isVideo: Boolean
        get() = type == TYPE_VIDEO
}
