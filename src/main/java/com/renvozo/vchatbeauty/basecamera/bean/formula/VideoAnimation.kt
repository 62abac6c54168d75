/*
 * Groups a video's opening, ending and group animation items, each of which may be null.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.renvozo.vchatbeauty.data.bean.BaseBean

data class VideoAnimation(
        val opening: AnimationItem?,
        val ending: AnimationItem?,
        val group: AnimationItem?
) : BaseBean()
