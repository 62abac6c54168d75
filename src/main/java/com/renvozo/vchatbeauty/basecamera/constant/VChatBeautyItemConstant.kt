/*
 * Looks up a beauty panel entry's icon and localized title by its integer item type through one
 * private map; an unknown type falls back to the generic part icon and an empty title.
 */
package com.renvozo.vchatbeauty.basecamera.constant

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.renvozo.library.application.BaseApplication
import com.renvozo.vchatbeauty.basecamera.R

/**
 * The beauty parts the panel lists, by their item type: the icon and title of each. Type -10 is
 * the "none" entry, 19 the bronzer (contour).
 */
object VChatBeautyItemConstant {
    const val TYPE_NONE = -10
    const val TYPE_BRONZER = 19

    private class Part(@DrawableRes val icon: Int, @StringRes val title: Int)

    /**
     * Types 1 to 9 all share the generic part icon and differ only in title; a type missing here,
     * such as 10, gets the fallbacks below.
     */
    private val parts = mapOf(
        TYPE_NONE to Part(R.drawable.ic_beauty_none, R.string.none_effect),
        1 to Part(R.drawable.ic_beauty_part, R.string.beauty_part_smooth),
        2 to Part(R.drawable.ic_beauty_part, R.string.beauty_part_whiten),
        3 to Part(R.drawable.ic_beauty_part, R.string.beauty_part_slim_face),
        4 to Part(R.drawable.ic_beauty_part, R.string.beauty_part_big_eyes),
        5 to Part(R.drawable.ic_beauty_part, R.string.beauty_part_nose),
        6 to Part(R.drawable.ic_beauty_part, R.string.beauty_part_chin),
        7 to Part(R.drawable.ic_beauty_part, R.string.beauty_part_forehead),
        8 to Part(R.drawable.ic_beauty_part, R.string.beauty_part_mouth),
        9 to Part(R.drawable.ic_beauty_part, R.string.beauty_part_sharpen),
        TYPE_BRONZER to Part(R.drawable.ic_beauty_part, R.string.beauty_part_bronzer)
    )

    @DrawableRes
    fun iconRes(type: Int): Int = parts[type]?.icon ?: R.drawable.ic_beauty_part

    fun title(type: Int): String {
        // An unmapped type returns empty here, so getString is only reached with a listed string
        // resource.
        val res = parts[type]?.title ?: return ""
        return BaseApplication.getApplication().getString(res)
    }
}
