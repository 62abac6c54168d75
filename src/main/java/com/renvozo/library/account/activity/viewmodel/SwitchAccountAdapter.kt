/*
 * Lists saved accounts for switching and passes each bean, the shared edit-mode flag and the
 * listener to its view holder. The list, listener and edit mode are held here and changed through
 * setters. The list and edit-mode setters notify the RecyclerView of the affected range so the
 * rows rebind.
 */
package com.renvozo.library.account.activity.viewmodel

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean

class SwitchAccountAdapter : RecyclerView.Adapter<SwitchAccountViewHolder>() {
    private var accounts: ArrayList<AccountSdkUserHistoryBean>? = null
    private var listener: OnItemClickListener? = null
    private var editMode = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchAccountViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.account_sdk_switch_account_item, parent, false)
        return SwitchAccountViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: SwitchAccountViewHolder, position: Int) {
        val bean = accounts!![position]
        viewHolder.bind(bean, editMode, listener)
    }

    override fun getItemCount(): Int = accounts?.size ?: 0

    /**
     * Looks the account up by equality and removes only the first match. An absent account or a
     * null list changes nothing. The list passed to setAccounts is mutated, since the adapter
     * keeps that reference.
     */
    fun removeAccount(accountSdkUserHistoryBean: AccountSdkUserHistoryBean) {
        accounts?.run {
            val position = indexOf(accountSdkUserHistoryBean)
            if (position != -1) {
                removeAt(position)
                notifyItemRemoved(position)
            }
        }
    }

    fun isEditMode(): Boolean {
        return editMode
    }

    /**
     * Rebinds every current row so each one reflects the new mode.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        notifyItemRangeChanged(0, itemCount)
    }

    fun setAccounts(accounts: ArrayList<AccountSdkUserHistoryBean>?) {
        // The old count is read before the list is replaced, so removal is announced for the old
        // size and insertion for the new one. For example, 3 old and 2 new accounts notify removal
        // of positions 0 to 2, then insertion of 0 to 1.
        val oldCount = itemCount
        if (oldCount != 0) {
            notifyItemRangeRemoved(0, oldCount)
        }
        this.accounts = accounts

        val newCount = accounts?.size ?: 0
        if (newCount != 0) {
            notifyItemRangeInserted(0, newCount)
        }
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
