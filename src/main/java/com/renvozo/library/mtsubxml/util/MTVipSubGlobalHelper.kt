package com.renvozo.library.mtsubxml.util

import android.content.Context
import com.renvozo.library.mtsub.MTSub
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The windows' shared pay-dialog hook: one callback handed to MTSub, passing the pay SDK's
 * show/dismiss on to every window that registered for it.
 */
object MTVipSubGlobalHelper {
    private val payDialogCallbacks = CopyOnWriteArrayList<MTSub.PayDialogCallback>()

    private val customLoadingCallback = object : MTSub.PayDialogCallback {
        override fun showPayDialog(context: Context) {
            payDialogCallbacks.forEach { it.showPayDialog(context) }
        }

        override fun dismissPayDialog(context: Context) {
            payDialogCallbacks.forEach { it.dismissPayDialog(context) }
        }
    }

    fun getCustomLoadingCallback(): MTSub.PayDialogCallback = customLoadingCallback

    fun addPayDialogCallback(callback: MTSub.PayDialogCallback) {
        payDialogCallbacks.addIfAbsent(callback)
    }

    fun removePayDialogCallback(callback: MTSub.PayDialogCallback) {
        payDialogCallbacks.remove(callback)
    }
}
