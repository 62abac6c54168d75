/*
 * Shows the login methods in a RecyclerView, one inflated item per bean. It adds an 8dp top margin
 * to the first item and an 8dp bottom margin to the last, so the list is padded at both ends. A
 * null list shows zero items.
 */
package com.renvozo.library.account.activity.viewmodel

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.bean.LoginMethodBean
import com.renvozo.library.util.device.DeviceUtils

class LoginMethodAdapter constructor(private val loginMethods: List<LoginMethodBean>?) : RecyclerView.Adapter<LoginMethodViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LoginMethodViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.account_sdk_login_method_item,
                viewGroup,
                false)
        return LoginMethodViewHolder(itemView)
    }

    override fun onBindViewHolder(loginMethodViewHolder: LoginMethodViewHolder, position: Int) {
        loginMethodViewHolder.bind(loginMethods!![position])
        // Both margins are reset to zero for other positions because views are recycled, so a
        // reused first or last row would otherwise keep its margin. With one item, position 0 is
        // both first and last and gets both margins.
        val layoutParams = loginMethodViewHolder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        var topMargin = 0
        var bottomMargin = 0
        when (position) {
            0 -> {
                topMargin = DeviceUtils.dpToPx(8f)
            }
        }
        if (position == itemCount - 1) {
            bottomMargin = DeviceUtils.dpToPx(8f)
        }
        layoutParams.apply {
            this.topMargin = topMargin
            this.bottomMargin = bottomMargin
        }
        loginMethodViewHolder.itemView.layoutParams = layoutParams
    }

    override fun getItemCount(): Int = loginMethods?.size ?: 0
}
