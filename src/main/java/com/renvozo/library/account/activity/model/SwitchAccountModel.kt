package com.renvozo.library.account.activity.model

import android.app.Application
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean
import com.renvozo.library.account.util.AccountSdkPersistentDataUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The accounts the switch-account page can offer: the login history of this device.
 */
class SwitchAccountModel(private val application: Application) {

    /** The stored accounts, only members when [onlyShowVip]; null when none is stored. */
    suspend fun queryHistoryBeanList(onlyShowVip: Boolean): ArrayList<AccountSdkUserHistoryBean>? =
        withContext(Dispatchers.IO) {
            val list = AccountSdkPersistentDataUtils.getUserHistoryList()
                .filter { !onlyShowVip || it.isVip }
            if (list.isEmpty()) null else ArrayList(list)
        }
}
