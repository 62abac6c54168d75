package com.renvozo.vchatbeauty.widget.banner.listener

import androidx.recyclerview.widget.RecyclerView

interface OnPageChangeListener {
    fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)

    fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)

    /** [index] is the real item's index, not the adapter position. */
    fun onPageSelected(index: Int)
}
