/*
 * Carries the subscription module's API calls to MTSubDataModel, VchatPayUIHelper and MTSubHelper.
 * Each showPayWindow call builds a new helper for the activity and passes it an empty map.
 */
package com.renvozo.vchatbeauty.subscribe

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.renvozo.vchatbeauty.callback.SubscribeUIEmptyCallback
import com.renvozo.vchatbeauty.routingcenter.ModuleSubscribesApi
import com.renvozo.vchatbeauty.subscribe.callback.SubQueryCallback
import com.renvozo.vchatbeauty.subscribe.helper.VchatPayUIHelper
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel
import java.util.concurrent.ConcurrentHashMap

/** The subscription module's API: the VIP state of MTSubDataModel and the VIP window of VchatPayUIHelper. */
class SubscribesModuleApiImpl : ModuleSubscribesApi {
    override fun isVip(): Boolean = MTSubDataModel.isSubscribed()

    override fun getSubscribeUIEmptyCallbackImpl(activity: Activity): SubscribeUIEmptyCallback =
        object : SubscribeUIEmptyCallback {}

    override fun showPayWindow(activity: FragmentActivity, payStatus: Int) {
        VchatPayUIHelper(activity).showPayWindow(payStatus, ConcurrentHashMap())
    }

    override fun refreshVipInfo(onDone: (() -> Unit)?) {
        // When onDone is null, no callback is passed to the query. Otherwise onDone runs on any
        // result code, a failure included.
        MTSubHelper.queryMTSubInfo(onDone?.let {
            object : SubQueryCallback {
                override fun onQueryResult(errorCode: Int) = it()
            }
        })
    }

    /**
     * A charge bean needs pay only while the user is not VIP, and a free bean never does.
     */
    override fun needPay(bean: IPayBean): Boolean = bean.isChargeBean && !isVip()
}
