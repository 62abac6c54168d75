/*
 * Holds a speed setting read from JSON: a mode code selects either linear speed from value or
 * curve speed from the timing and speed lists.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

data class VideoSameSpeed(
    @SerializedName("change_speed_mode") var speedMode: Int,//是否为曲线变速 （1表示线性变速，2表示曲线变速，没有或其他表示无变速
    var value: Float, // 线性变速选择的速度
    @SerializedName("voice_mode") var voiceMode: Int?, //变速是否需要改变声音
    @SerializedName("curve_speed_timings") var curveSpeedTimings: List<Float?>?, //变速类型不为变速的时候有该字段，记录变速的时间点比例
    @SerializedName("curve_speed_values") var curveSpeedValue: List<Float?>?//变速类型不为变速的时候有该字段，记录变速的速度
) : BaseBean() {
    companion object {
        /**
         * These are the speedMode codes for linear and curve speed, as read from the
         * change_speed_mode field.
         */
        const val LINEAR_SPEED = 1
        const val CURVE_SPEED = 2
    }
}
