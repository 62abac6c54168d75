/*
 * Holds custom, weak and strong rhythm points as nullable sorted sets, so each set is ascending
 * and has no duplicates.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.renvozo.vchatbeauty.data.bean.BaseBean
import java.util.SortedSet

data class VideoSameMusicCadence(
    //自定义节奏点
    var custom: SortedSet<Long>?,
    //弱节奏点
    var weak: SortedSet<Long>?,
    //强节奏点
    var strong: SortedSet<Long>?
) : BaseBean()
