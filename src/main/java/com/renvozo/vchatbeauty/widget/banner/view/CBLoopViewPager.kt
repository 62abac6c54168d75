package com.renvozo.vchatbeauty.widget.banner.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** The banner's pager: a RecyclerView that CBLoopScaleHelper snaps page by page. */
class CBLoopViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle)
