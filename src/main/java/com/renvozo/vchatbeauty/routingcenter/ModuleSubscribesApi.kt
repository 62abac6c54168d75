package com.renvozo.vchatbeauty.routingcenter

import android.app.Activity
import com.renvozo.vchatbeauty.callback.SubscribeUIEmptyCallback

/**
 * The subscription module: the VIP state and its UI hooks for a screen.
 */
interface ModuleSubscribesApi {
    fun isVip(): Boolean

    fun getSubscribeUIEmptyCallbackImpl(activity: Activity): SubscribeUIEmptyCallback
}
