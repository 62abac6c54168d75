package com.renvozo.vchatbeauty.callbackimpl

import com.renvozo.library.permissions.OnPermissionCallback

class PermissionHelperAudioCallback(
    private val callback: OnPermissionCallback?,
    private val helper: PermissionHelper
) : OnPermissionCallback {

    /**
     * Shows the audio dialog before forwarding. dismissTipsLayer runs last, so a request made
     * inside the caller's callback is ignored.
     */
    override fun a(permissions: MutableList<String>?, quick: Boolean) {
        super.a(permissions, quick)
        helper.showAudioDialog()
        callback?.a(permissions, quick)
        helper.dismissTipsLayer()
    }

    override fun b(permissions: MutableList<String>?, quick: Boolean) {
        callback?.b(permissions, quick)
        helper.dismissTipsLayer()
    }
}
