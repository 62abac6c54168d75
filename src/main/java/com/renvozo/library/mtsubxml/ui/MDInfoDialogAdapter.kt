package com.renvozo.library.mtsubxml.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.mtsub.bean.AccountBalanceData
import com.renvozo.library.mtsubxml.R

/** The meidou info dialog's rows: an amount and the days it is good for. */
class MDInfoDialogAdapter(private val items: List<AccountBalanceData.MDDayNum>) :
    RecyclerView.Adapter<MDInfoDialogAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val amount: TextView = view.findViewById(R.id.mtsub_md_info_item_amount)
        val days: TextView = view.findViewById(R.id.mtsub_md_info_item_days)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.mtsub_vip__item_md_info, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.amount.text = item.num.toString()
        holder.days.text = holder.itemView.context.getString(R.string.mtsub_md_info_days, item.day)
    }

    override fun getItemCount(): Int = items.size
}
