/*
 * Callbacks for tapping or deleting one saved account in the switch list.
 */
package com.renvozo.library.account.activity.viewmodel

import com.renvozo.library.account.bean.AccountSdkUserHistoryBean

interface OnItemClickListener {
    fun onItemClick(bean: AccountSdkUserHistoryBean)
    fun onItemDelete(bean: AccountSdkUserHistoryBean)
}
