package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout

/** A row whose background is a rounded left-to-right gradient of the given colours. */
open class MtSubGradientBackgroundLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun setGradientColors(colors: IntArray, cornerRadius: Float) {
        background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors).apply {
            this.cornerRadius = cornerRadius
        }
    }
}
