package com.renvozo.vchatbeauty.callbackimpl

import com.renvozo.library.permissions.OnPermissionCallback

class PermissionHelperStorageCallback(
    private val callback: OnPermissionCallback?,
    private val helper: PermissionHelper
) : OnPermissionCallback {

    /**
     * Forwards without a dialog. dismissTipsLayer runs after the caller's callback, so requesting
     * is only cleared once that returns.
     */
    override fun a(permissions: MutableList<String>?, quick: Boolean) {
        super.a(permissions, quick)
        callback?.a(permissions, quick)
        helper.dismissTipsLayer()
    }

    override fun b(permissions: MutableList<String>?, quick: Boolean) {
        callback?.b(permissions, quick)
        helper.dismissTipsLayer()
    }
}
