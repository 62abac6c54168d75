package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

/**
 * A picture-in-picture clip of a formula: its clip and where and when it shows.
 */
data class Pip(
    val clip: VideoSameClip? = null,
    @SerializedName("start_at") val startAt: Long = 0,
    val duration: Long = 0,
    @SerializedName("view_info") val viewInfo: StickerViewInfo? = null
) : BaseBean()
