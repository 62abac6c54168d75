/*
 * Declares the subscribe dialog hooks a screen offers, and how to find them for an owner.
 */
package com.renvozo.vchatbeauty.subscribe.callback

import com.renvozo.vchatbeauty.callback.InterfaceImplProvider
import com.renvozo.vchatbeauty.subscribe.data.SubscribeRequestParams

/** A screen's subscribe dialog. */
interface SubscribeUICallback {
    fun showDialog(requestParams: SubscribeRequestParams)
    fun dismissDialog()
    fun isDialogShowing(): Boolean
    fun onEntranceUnavailable()

    companion object {
        // Uses the owner itself when it implements this interface. Otherwise the result comes from
        // InterfaceImplProvider.find.
        fun getCallback(owner: Any?): SubscribeUICallback? =
            owner as? SubscribeUICallback ?: InterfaceImplProvider.find(owner, SubscribeUICallback::class.java)
    }
}
