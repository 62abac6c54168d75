package com.renvozo.vchatbeauty.utils

import android.graphics.Color

object ColorUtils {

    /** The colour with its alpha set to alpha (0..1) of full. */
    fun alphaColor(alpha: Float, color: Int): Int {
        val a = (alpha.coerceIn(0f, 1f) * 255).toInt()
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
    }
}
