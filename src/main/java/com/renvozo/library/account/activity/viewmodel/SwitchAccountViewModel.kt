/*
 * Loads the saved account history through SwitchAccountModel in a coroutine and passes the result
 * to the adapter it exposes.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.activity.model.SwitchAccountModel
import kotlinx.coroutines.launch

class SwitchAccountViewModel(application: Application) : BaseViewModel(application) {

    private val model = SwitchAccountModel(application)
    val adapter = SwitchAccountAdapter()

    /**
     * A null result leaves the adapter's accounts unchanged.
     */
    fun getAvailableHistoryBeanList(onlyShowVip: Boolean) {
        viewModelScope.launch {
            model.queryHistoryBeanList(onlyShowVip)?.let {
                adapter.setAccounts(it)
            }
        }
    }
}
