package com.renvozo.vchatbeauty.subscribe.callback

import com.renvozo.vchatbeauty.callback.InterfaceImplProvider

/** A screen that sells VIP: it opens the pay window and hears when the VIP state changes. */
interface BaseVchatPayCallback {

    /** Opens the pay window; payStatus is the touch type the window reports. */
    fun reportPayStatus(payStatus: Int)

    /** False when the device check fails and nothing may be sold. */
    fun checkCpuAndChatBean(): Boolean

    /** The pay window was closed. */
    fun incrementVChatVipCount() {}

    fun onVipInfoUpdated() {}

    companion object {
        fun from(owner: Any?): BaseVchatPayCallback? =
            owner as? BaseVchatPayCallback ?: InterfaceImplProvider.find(owner, BaseVchatPayCallback::class.java)
    }
}
