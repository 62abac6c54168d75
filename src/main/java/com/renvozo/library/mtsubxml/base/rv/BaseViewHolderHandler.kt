package com.renvozo.library.mtsubxml.base.rv

import android.view.View

/**
 * Binds one row of a [BaseRecyclerViewAdapter]: made for each row view, it finds its views in
 * initView and fills them in onBindViewHolder; a click is told to the adapter's listener with
 * dispatchEvent.
 */
abstract class BaseViewHolderHandler<T> {
    internal var adapter: BaseRecyclerViewAdapter? = null
    private var boundData: BaseRecyclerViewData<T>? = null

    abstract fun getLayoutId(): Int

    abstract fun initView(rootView: View, viewType: Int)

    abstract fun onBindViewHolder(viewHolder: InternalViewHolder, currentData: BaseRecyclerViewData<T>, position: Int)

    internal fun bind(viewHolder: InternalViewHolder, data: BaseRecyclerViewData<T>, position: Int) {
        boundData = data
        onBindViewHolder(viewHolder, data, position)
    }

    /** The picture url the adapter's rows show (e.g. the meidou icon); "" when none. */
    fun getImageUrl(): String = adapter?.imageUrl ?: ""

    /** Tells the adapter's listener of an event (type, action) on this row's data from sender. */
    fun dispatchEvent(type: Int, action: Int, sender: Any?): Boolean {
        @Suppress("UNCHECKED_CAST")
        val data = boundData as? BaseRecyclerViewData<out Any> ?: return false
        return adapter?.dispatchEvent(type, action, data, sender) ?: false
    }
}
