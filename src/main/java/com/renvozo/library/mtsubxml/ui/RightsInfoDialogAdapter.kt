package com.renvozo.library.mtsubxml.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.mtsub.bean.UserRightsInfoData
import com.renvozo.library.mtsubxml.R

/** The rights of a product, one "key: value" row each. */
class RightsInfoDialogAdapter(private val items: List<UserRightsInfoData.ShowItems>) :
    RecyclerView.Adapter<RightsInfoDialogAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val key: TextView = view.findViewById(R.id.mtsub_vip__tv_rights_item_key)
        val value: TextView = view.findViewById(R.id.mtsub_vip__tv_rights_item_value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.mtsub_vip__item_rights_info, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.key.text = item.key
        holder.value.text = item.value
    }

    override fun getItemCount(): Int = items.size
}
