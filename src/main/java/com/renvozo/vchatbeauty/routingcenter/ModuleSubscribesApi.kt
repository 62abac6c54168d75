package com.renvozo.vchatbeauty.routingcenter

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.renvozo.vchatbeauty.callback.SubscribeUIEmptyCallback
import com.renvozo.vchatbeauty.subscribe.IPayBean

/**
 * The subscription module: the VIP state, its pay window and its UI hooks for a screen.
 */
interface ModuleSubscribesApi {
    fun isVip(): Boolean

    fun getSubscribeUIEmptyCallbackImpl(activity: Activity): SubscribeUIEmptyCallback

    /** Opens the pay window over activity; payStatus is the entry it was opened from. */
    fun showPayWindow(activity: FragmentActivity, payStatus: Int)

    /** Asks the server for the VIP state again (after a login); onDone runs once the answer is in the model. */
    fun refreshVipInfo(onDone: (() -> Unit)? = null)

    /** Whether the material must be paid for before use: a charge material while the user is not VIP. */
    fun needPay(bean: IPayBean): Boolean
}
