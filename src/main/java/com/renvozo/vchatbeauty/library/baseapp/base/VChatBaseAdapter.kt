package com.renvozo.vchatbeauty.library.baseapp.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter over a list of items shared with its owner: changes to the list show after a notify.
 */
abstract class VChatBaseAdapter<T>(mData: List<T>) : RecyclerView.Adapter<BaseViewHolder>() {

    @Suppress("UNCHECKED_CAST")
    val data: MutableList<T> = mData as MutableList<T>

    fun getItem(position: Int): T? = data.getOrNull(position)

    override fun getItemCount(): Int = data.size

    /** Shows list instead of the current items (the same list is just shown again). */
    fun updateData(list: List<T>) {
        if (list !== data) {
            data.clear()
            data.addAll(list)
        }
        notifyDataSetChanged()
    }

    /** Removes the item at position from the list and from the rows. */
    fun removeItem(position: Int) {
        if (position !in data.indices) return
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.onBind(position)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            holder.onBindPayloads(position, payloads)
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        holder.onViewRecycled()
    }

    companion object {
        fun inflateView(layoutId: Int, parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    }
}
