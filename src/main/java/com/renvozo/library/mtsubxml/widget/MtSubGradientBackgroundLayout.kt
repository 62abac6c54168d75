package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A row of the VIP windows (their layouts and code name it); its background is the layout's. */
open class MtSubGradientBackgroundLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
