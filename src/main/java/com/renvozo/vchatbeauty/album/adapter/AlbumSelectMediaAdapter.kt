/*
 * Shows the selected media as a strip whose items can be reordered by dragging left or right,
 * while swiping is turned off. The drag callbacks hide a holder's cancel image when a drag starts
 * and show it again when the interaction ends. Each move swaps entries in the backing list, so the
 * data order follows what is on screen.
 */
package com.renvozo.vchatbeauty.album.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.adapter.viewholder.SelectedMediaViewHolder
import com.renvozo.vchatbeauty.album.callback.MultipleSelectableItemCallback
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.library.baseapp.base.BaseViewHolder
import com.renvozo.vchatbeauty.library.baseapp.base.VChatBaseAdapter
import com.renvozo.vchatbeauty.widget.recyclerView.callback.ItemTouchMoveListener
import java.util.Collections

class AlbumSelectMediaAdapter(mData: MutableList<AlbumMedia>,
                              val mFragment: Fragment,
                              var callback: MultipleSelectableItemCallback?)
    : VChatBaseAdapter<AlbumMedia>(mData), ItemTouchMoveListener {

    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is SelectedMediaViewHolder) {
            viewHolder.showCancelImage()
        }
    }

    override fun onMove(recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder,
                        fromPosition: Int,
                        toPosition: Int): Boolean {
        // Swapping keeps the data and the move notification in step only for neighbouring
        // positions, such as 2 and 3, as a drag passes over items one at a time; notifyItemMoved
        // must follow the swap so the view matches the list.
        Collections.swap(data, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder is SelectedMediaViewHolder) {
            viewHolder.hideCancelImage()
        }
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, position: Int) {
        super.onSwiped(holder, position)
    }

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Zero allows no swipe direction, so rows cannot be swiped away.
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return SelectedMediaViewHolder(VChatBaseAdapter.inflateView(R.layout.item_selected_media, parent), this)
    }
}
