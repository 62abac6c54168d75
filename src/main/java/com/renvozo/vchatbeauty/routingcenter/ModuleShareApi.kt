package com.renvozo.vchatbeauty.routingcenter

import android.app.Activity
import com.renvozo.vchatbeauty.callback.CommonShareEmptyCallback

/**
 * The share module: the hooks a screen hands its results and new intents to.
 */
interface ModuleShareApi {
    fun getCommonShareEmptyCallbackImpl(activity: Activity): CommonShareEmptyCallback?
}
