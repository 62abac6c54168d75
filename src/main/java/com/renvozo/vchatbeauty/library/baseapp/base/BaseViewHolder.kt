package com.renvozo.vchatbeauty.library.baseapp.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of a VChatBaseAdapter: it binds its item by position.
 */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** The item at position of the adapter that binds this row; by default the row's own. */
    open fun getItem(position: Int = bindingAdapterPosition): Any? =
        (bindingAdapter as? VChatBaseAdapter<*>)?.getItem(position)

    abstract fun onBind(position: Int)

    /** A partial rebind; without its own handling the row is bound again in full. */
    open fun onBindPayloads(position: Int, payloads: List<Any>) {
        onBind(position)
    }

    open fun onViewRecycled() {}
}
