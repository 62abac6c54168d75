package com.renvozo.library.mtsubxml.base.rv

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The view holder of a [BaseRecyclerViewAdapter]: a row's view and the handler that binds it. */
class InternalViewHolder(itemView: View, val handler: BaseViewHolderHandler<Any>) : RecyclerView.ViewHolder(itemView)
