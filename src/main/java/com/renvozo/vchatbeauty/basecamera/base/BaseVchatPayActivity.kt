package com.renvozo.vchatbeauty.basecamera.base

import android.os.Bundle
import android.widget.Toast
import com.renvozo.library.account.open.MTAccount
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.routingcenter.ModuleSubscribesApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import com.renvozo.vchatbeauty.subscribe.callback.BaseVchatPayCallback

/**
 * A screen that sells VIP: it opens the subscription's pay window and hears the account's login
 * and logout while it exists.
 */
abstract class BaseVchatPayActivity : BaseActivity(), BaseVchatPayCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MTAccount.getAccountEventLiveData().observe(this) { onAccountStateChanged() }
    }

    /** The account logged in or out. */
    open fun onAccountStateChanged() {}

    override fun checkCpuAndChatBean(): Boolean = true

    override fun reportPayStatus(payStatus: Int) {
        getLotusApi(ModuleSubscribesApi::class.java).showPayWindow(this, payStatus)
    }

    /** Opens the pay window for this screen's entry (payStatus). */
    fun openSubscribe(payStatus: Int) {
        reportPayStatus(payStatus)
    }

    /** The subscription module, which keeps this screen's VIP state. */
    fun getSubscribeHelper(): ModuleSubscribesApi = getLotusApi(ModuleSubscribesApi::class.java)

    /** The tip shown when an action needs the network and there is none. */
    fun getNoNetworkTip(): Toast = Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT)
}
