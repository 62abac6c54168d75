package com.renvozo.library.mtsubxml.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the product items: edge (px) before the first and after the last item, space (px)
 * between items; along the list's direction (horizontal when horizontal is true).
 */
class VipSubItemDecoration(
    private val edge: Float,
    private val space: Float,
    private val horizontal: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val last = (parent.adapter?.itemCount ?: 0) - 1
        val start = (if (position == 0) edge else space / 2).toInt()
        val end = (if (position == last) edge else space / 2).toInt()
        if (horizontal) outRect.set(start, 0, end, 0) else outRect.set(0, start, 0, end)
    }
}
