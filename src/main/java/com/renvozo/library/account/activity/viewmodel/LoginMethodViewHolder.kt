/*
 * Binds one login method row. The text is the label with the detail in parentheses, so label
 * "Phone" and detail "123" show "Phone (123)", and the icon is set from the platform.
 */
package com.renvozo.library.account.activity.viewmodel

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.bean.LoginMethodBean

class LoginMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val icon: ImageView
    private val desc: TextView
    @SuppressLint("SetTextI18n")
    fun bind(loginMethod: LoginMethodBean) {
        desc.text = loginMethod.label + " (" + loginMethod.detail + ")"
        AccountSdkPlatform.setImageResource(loginMethod.platform, icon)
    }

    /**
     * Views are looked up once here and reused on every bind.
     */
    init {
        icon = itemView.findViewById(R.id.iv_login_icon)
        desc = itemView.findViewById(R.id.tv_login_desc)
    }
}
