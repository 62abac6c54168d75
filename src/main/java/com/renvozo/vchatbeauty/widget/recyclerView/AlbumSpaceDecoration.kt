package com.renvozo.vchatbeauty.widget.recyclerView

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [spacing] px between the cells of a grid of [spanCount] columns, and [edgeSpacing]
 * px at its left and right edges.
 */
class AlbumSpaceDecoration(
    private val spacing: Int,
    private val spanCount: Int,
    private val edgeSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || spanCount <= 0) return
        val column = position % spanCount
        // Each cell gives up the same width: the edges and the gaps are shared out by column.
        val total = edgeSpacing * 2 + spacing * (spanCount - 1)
        val perCell = total / spanCount
        outRect.left = edgeSpacing + column * spacing - column * perCell
        outRect.right = perCell - outRect.left
        outRect.top = if (position < spanCount) 0 else spacing
    }
}
