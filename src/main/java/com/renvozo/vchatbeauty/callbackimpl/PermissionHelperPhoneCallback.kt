/*
 * Relays a phone-state result to the caller's optional callback and then clears the helper's
 * pending request. Unlike the camera, album and audio callbacks, it shows no dialog on denial.
 */
package com.renvozo.vchatbeauty.callbackimpl

import com.renvozo.library.permissions.OnPermissionCallback

class PermissionHelperPhoneCallback(
    private val callback: OnPermissionCallback?,
    private val helper: PermissionHelper
) : OnPermissionCallback {

    override fun onDenied(permissions: MutableList<String>?, quick: Boolean) {
        super.onDenied(permissions, quick)
        callback?.onDenied(permissions, quick)
        helper.dismissTipsLayer()
    }

    override fun onGranted(permissions: MutableList<String>?, quick: Boolean) {
        callback?.onGranted(permissions, quick)
        helper.dismissTipsLayer()
    }
}
