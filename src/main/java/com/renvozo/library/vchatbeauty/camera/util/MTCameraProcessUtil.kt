package com.renvozo.library.vchatbeauty.camera.util

import android.content.Context
import com.renvozo.library.media.camera.hub.MTCameraHub
import com.renvozo.library.media.renderarch.config.MTCameraConfiguration
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration
import com.renvozo.library.vchatbeauty.camera.config.BaseCameraConfig
import com.renvozo.library.vchatbeauty.camera.delegater.CameraDelegaterImpl

/** Builds a camera screen's media configuration and says whether its camera can take work. */
object MTCameraProcessUtil {

    /**
     * The configuration a camera screen's hub is built with: the facing and ratio to open with,
     * camera2 where the device's level supports it, the size adaptation, and whether effects are
     * rendered (the AI engine as the camera library is set up). Without a render context the effects are not rendered.
     */
    @JvmStatic
    fun createMediaConfiguration(
        effectConfig: BaseCameraConfig.EffectConfig,
        renderContext: Context?,
        captureConfig: BaseCameraConfig.CaptureConfig,
        sizeAdaptEnabled: Boolean
    ): MTMediaConfiguration {
        val cameraConfiguration = MTCameraConfiguration()
            .setFrontFacing(captureConfig.frontFacing)
            .setCamera2Config(CameraDelegaterImpl.isLevelSupported())
            .setSizeAdaptEnabled(sizeAdaptEnabled)
        captureConfig.aspectRatio?.let { cameraConfiguration.setAspectRatio(it) }
        return MTMediaConfiguration()
            .setCameraConfiguration(cameraConfiguration)
            .setRenderEnabled(effectConfig.renderEnabled && renderContext != null)
    }

    /** True when the hub is built and its camera is open. */
    @JvmStatic
    fun isCameraProcessable(cameraHub: MTCameraHub?): Boolean {
        return cameraHub != null && cameraHub.isOpened()
    }
}
