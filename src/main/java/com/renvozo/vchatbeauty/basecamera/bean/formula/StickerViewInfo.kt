package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

/**
 * Where a sticker sits on the video: center, scale and rotation.
 */
data class StickerViewInfo(
    @SerializedName("center_x") val centerX: Float = 0f,
    @SerializedName("center_y") val centerY: Float = 0f,
    val scale: Float = 1f,
    val rotate: Float = 0f
) : BaseBean()
