package com.renvozo.vchatbeauty.callbackimpl

import com.renvozo.library.permissions.OnPermissionCallback

class PermissionHelperPhoneCallback(
    private val callback: OnPermissionCallback?,
    private val helper: PermissionHelper
) : OnPermissionCallback {

    /**
     * Forwards without a dialog. requesting stays true until the caller's callback returns, so a
     * request made inside it is ignored.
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
