package com.renvozo.vchatbeauty.callback

import com.renvozo.library.permissions.OnPermissionCallback

/**
 * A screen's runtime-permission requests, each with its tips and its dialogs.
 */
interface PermissionCallback {

    fun showSettingDialog()

    /** Tells the user the camera is denied and how to allow it. */
    fun showCameraDialog()

    fun requestCameraPermission(onPermissionCallback: OnPermissionCallback?)

    fun hasCameraPermission(): Boolean

    fun requestAlbumPermission(onPermissionCallback: OnPermissionCallback?)

    fun hasAlbumPermission(): Boolean

    fun requestPhonePermission(onPermissionCallback: OnPermissionCallback?)

    fun requestStoragePermission(onPermissionCallback: OnPermissionCallback?)

    companion object {
        fun from(owner: Any?): PermissionCallback? = InterfaceImplProvider.find(owner, PermissionCallback::class.java)
    }
}
