package com.renvozo.vchatbeauty.basecamera.callback

import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor
import com.renvozo.library.vchatbeauty.camera.simplecamera.SimpleCameraViewModel
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.vchatbeauty.basecamera.viewmodel.BasePreviewViewModel
import com.renvozo.vchatbeauty.callback.InterfaceImplProvider

/**
 * What the camera fragment offers the screen: its preview's view models and effect processor, the
 * faces found, and the camera action waiting for the permission.
 */
interface BaseVChatCameraCallback {

    fun onFaceResult(result: MTFaceResult?)

    fun getBasePreviewViewModel(): BasePreviewViewModel?

    fun getSimpleCameraViewModel(): SimpleCameraViewModel?

    fun getMTEEProcessor(): MTEEProcessor?

    fun isPendingCameraAction(): Boolean

    fun markPendingCameraAction()

    companion object {
        @JvmStatic
        fun from(owner: Any?): BaseVChatCameraCallback? =
            owner as? BaseVChatCameraCallback ?: InterfaceImplProvider.find(owner, BaseVChatCameraCallback::class.java)
    }
}
