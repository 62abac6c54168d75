/*
 * Binds a fixed list to rows that each show two strings. The texts function turns an item and its
 * row view into a pair: first goes to the firstId TextView and second to secondId. Rows keep no
 * view references, so both TextViews are looked up on every bind. The list is used as given, and
 * the adapter never signals changes on its own.
 */
package com.renvozo.library.mtsubxml.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list of rows (layout) with two texts each (firstId, secondId), the item's texts. */
open class TextRowAdapter<T>(
    private val items: List<T>,
    private val layout: Int,
    private val firstId: Int,
    private val secondId: Int,
    private val texts: (item: T, view: View) -> Pair<String, String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row view is passed to texts so it can read resources through the view's context, as
        // the meidou adapter does for its days string.
        val (first, second) = texts(items[position], holder.itemView)
        holder.itemView.findViewById<TextView>(firstId).text = first
        holder.itemView.findViewById<TextView>(secondId).text = second
    }

    override fun getItemCount(): Int = items.size
}
