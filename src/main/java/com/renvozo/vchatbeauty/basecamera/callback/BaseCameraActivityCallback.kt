package com.renvozo.vchatbeauty.basecamera.callback

import com.renvozo.vchatbeauty.basecamera.config.VChatCameraConfig
import com.renvozo.vchatbeauty.callback.InterfaceImplProvider

/** What the camera activity offers its fragments: its camera config, releasing the camera, the guide's end. */
interface BaseCameraActivityCallback : CameraGuideCallback {

    fun getCameraConfig(): VChatCameraConfig

    fun releaseCamera()

    companion object {
        @JvmStatic
        fun from(owner: Any?): BaseCameraActivityCallback? =
            owner as? BaseCameraActivityCallback ?: InterfaceImplProvider.find(owner, BaseCameraActivityCallback::class.java)
    }
}
