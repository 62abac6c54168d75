package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

/**
 * An opening, ending or group animation of a formula part: its material and duration.
 */
data class AnimationItem(
    @SerializedName("material_id") val materialId: Long = 0,
    val duration: Long = 0
) : BaseBean()
