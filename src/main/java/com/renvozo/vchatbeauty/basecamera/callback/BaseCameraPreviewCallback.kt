package com.renvozo.vchatbeauty.basecamera.callback

import com.renvozo.vchatbeauty.callback.InterfaceImplProvider

/** What the camera preview offers the rest of the screen: the camera permission and whether the camera may switch. */
interface BaseCameraPreviewCallback {

    /**
     * True when the camera permission is held; otherwise asks for it and returns false, and
     * callback runs once the answer came.
     */
    fun checkCameraPermission(callback: (() -> Unit)?): Boolean

    fun canSwitchCamera(): Boolean = true

    companion object {
        @JvmStatic
        fun from(owner: Any?): BaseCameraPreviewCallback? =
            owner as? BaseCameraPreviewCallback ?: InterfaceImplProvider.find(owner, BaseCameraPreviewCallback::class.java)

        @JvmStatic
        fun getPreviewCallback(owner: Any?): BaseCameraPreviewCallback? = from(owner)
    }
}
