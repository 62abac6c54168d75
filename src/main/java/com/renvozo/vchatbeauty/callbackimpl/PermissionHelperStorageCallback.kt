/*
 * Relays a storage result to the caller's optional callback and shows no dialog. It then calls
 * dismissTipsLayer, which clears requesting even though the storage request never set it.
 */
package com.renvozo.vchatbeauty.callbackimpl

import com.renvozo.library.permissions.OnPermissionCallback

class PermissionHelperStorageCallback(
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
