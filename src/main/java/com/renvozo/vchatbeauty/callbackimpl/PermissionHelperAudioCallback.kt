/*
 * Relays an audio permission result to the caller's optional callback. On denial it first shows
 * the helper's audio settings dialog, and afterwards it always clears the helper's requesting flag
 * and hides the tips layer.
 */
package com.renvozo.vchatbeauty.callbackimpl

import com.renvozo.library.permissions.OnPermissionCallback

class PermissionHelperAudioCallback(
    private val callback: OnPermissionCallback?,
    private val helper: PermissionHelper
) : OnPermissionCallback {

    override fun onDenied(permissions: MutableList<String>?, quick: Boolean) {
        super.onDenied(permissions, quick)
        helper.showAudioDialog()
        callback?.onDenied(permissions, quick)
        helper.dismissTipsLayer()
    }

    override fun onGranted(permissions: MutableList<String>?, quick: Boolean) {
        callback?.onGranted(permissions, quick)
        helper.dismissTipsLayer()
    }
}
