/*
 * Holds how a clip is framed: the background (a colour, a blur, or a material id and URL), the
 * center point, the fill mode, the scale and its slider value, the width and height factors, and
 * the rotation. Gson maps the snake_case JSON keys through SerializedName, and the unannotated
 * fields use their own names as keys.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

data class VideoSameEdit(
    /**
     * 背景颜色
     */
    @SerializedName("background_color")
    var backgroundColor: String,
    /**
     * 是否获取视频模糊背景
     */
    @SerializedName("background_blur")
    var backgroundBlur: Boolean,
    /**
     * 中心点x
     */
    @SerializedName("center_x")
    var centerX: Float,
    /**
     * 中心点y
     */
    @SerializedName("center_y")
    var centerY: Float,
    /**
     * 填充方式
     */
    @SerializedName("fill_mode")
    var fillMode: Int,
    /**
     * 缩放系数
     */
    @Deprecated("")
    var scale: Float,
    /**
     * 背景设置的素材ID
     */
    @SerializedName("background_material_id")
    var backgroundMaterialId: String?,
    /**
     * 背景设置的素材地址
     */
    @SerializedName("background_resource_url")
    var backGroundResourceUrl: String?,
    /**
     * 缩放系数对应的滚动条值
     */
    @SerializedName("scale_slider_value")
    var scaleSliderValue: Float?,
    /**
     * 宽度系数
     */
    var width: Float,
    /**
     * 高度系数
     */
    var height: Float,
    /**
     * 旋转角度
     */
    var rotate: Float
) : BaseBean() {
    /**
     * These are the accepted values of fillMode, numbered 1 to 3. No constant is declared here for
     * any other number.
     */
    companion object {
        /**
         * 不拉伸充满fill
         */
        const val FILL_MODE_ASPECT_FILL = 1

        /**
         * 拉伸充满fit
         */
        const val FILL_MODE_ASPECT_FIT = 2

        /**
         * 自由变形
         */
        const val FILL_MODE_FREE = 3
    }
}
