package com.renvozo.vchatbeauty.widget.recyclerView.callback

import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose rows are dragged (and swiped) by an ItemTouchMoveHelper.
 */
interface ItemTouchMoveListener {
    fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int

    fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int

    /** A row was dragged from fromPosition over toPosition; true when the list moved it. */
    fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
        fromPosition: Int,
        toPosition: Int
    ): Boolean

    fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {}

    /** The gesture on the row ended. */
    fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {}

    fun onSwiped(holder: RecyclerView.ViewHolder, position: Int) {}
}
