package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.renvozo.vchatbeauty.data.bean.BaseBean

/**
 * The animations of a sticker.
 */
data class MaterialAnimation(
    val opening: AnimationItem? = null,
    val ending: AnimationItem? = null,
    val group: AnimationItem? = null
) : BaseBean()
