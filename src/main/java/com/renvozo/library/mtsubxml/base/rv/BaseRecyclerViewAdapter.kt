/*
 * Shows a list of typed rows, each drawn by a handler made for its view type. setData replaces all
 * rows. For each new row view, the adapter asks handlerFactory for a handler, gives the handler
 * itself, inflates the handler's layout and lets it find its views once. Binding then passes the
 * row to that holder's handler. Handlers send row events back through dispatchEvent to the single
 * listener, and the result is false while no listener is set.
 */
package com.renvozo.library.mtsubxml.base.rv

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of [BaseRecyclerViewData] rows, each bound by a handler made for its view type; the
 * handlers' events go to the listener.
 */
open class BaseRecyclerViewAdapter(
    private val handlerFactory: (viewType: Int) -> BaseViewHolderHandler<out Any>,
    var listener: OnGlobalEventListener? = null,
    var imageUrl: String = ""
) : RecyclerView.Adapter<InternalViewHolder>() {

    interface OnGlobalEventListener {
        /** An event of a row; true when it was handled. */
        fun onGlobalEvent(type: Int, action: Int, data: BaseRecyclerViewData<out Any>, sender: Any?): Boolean
    }

    private val rows = mutableListOf<BaseRecyclerViewData<out Any>>()

    fun setData(data: List<BaseRecyclerViewData<out Any>>) {
        rows.clear()
        rows.addAll(data)
        // Any row may have changed, so the whole list is redrawn with no item diff.
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list, not a copy, so a later setData changes what the caller
     * holds.
     */
    fun getData(): List<BaseRecyclerViewData<out Any>> = rows

    fun dispatchEvent(type: Int, action: Int, data: BaseRecyclerViewData<out Any>, sender: Any?): Boolean =
        listener?.onGlobalEvent(type, action, data, sender) ?: false

    override fun getItemViewType(position: Int): Int = rows[position].viewType

    override fun getItemCount(): Int = rows.size

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InternalViewHolder {
        // The cast lets a handler take any row data, so the factory must return the handler that
        // fits that view type's data.
        val handler = handlerFactory(viewType) as BaseViewHolderHandler<Any>
        handler.adapter = this
        // The view is inflated against the parent without being attached, because RecyclerView
        // attaches it itself.
        val view = LayoutInflater.from(parent.context).inflate(handler.getLayoutId(), parent, false)
        handler.initView(view, viewType)
        return InternalViewHolder(view, handler)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: InternalViewHolder, position: Int) {
        holder.handler.bind(holder, rows[position] as BaseRecyclerViewData<Any>, position)
    }
}
