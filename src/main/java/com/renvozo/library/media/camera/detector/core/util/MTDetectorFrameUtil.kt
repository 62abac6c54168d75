package com.renvozo.library.media.camera.detector.core.util

import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage

/**
 * Puts a detect frame's read-back pixels into the engine's frame.
 */
object MTDetectorFrameUtil {
    /**
     * Sets the engine frame's color image from the frame's RGBA pixels or its YUV (NV21) ones, the
     * RGBA first when [rgbaFirst]; no pixels leave it null. Returns whether an image was set.
     */
    fun fillEngineFrame(frameData: DetectFrameData, engineFrame: MTAiEngineFrame, rgbaFirst: Boolean): Boolean {
        val rgba = frameData.rgbaData
        val yuv = frameData.yuvData
        val rgbaImage = rgba.data?.let {
            MTAiEngineImage.createImageFromFormatByteBuffer(
                rgba.width, rgba.height, it, MTAiEngineImage.PIXEL_FORMAT_RGBA, rgba.orientation,
                if (rgba.rowStride > 0) rgba.rowStride else rgba.width * 4
            )
        }
        val yuvImage = yuv.data?.let {
            MTAiEngineImage.createImageFromFormatByteArray(
                yuv.width, yuv.height, it, MTAiEngineImage.PIXEL_FORMAT_NV21, yuv.orientation,
                if (yuv.stride > 0) yuv.stride else yuv.width
            )
        }
        engineFrame.colorImage = if (rgbaFirst) rgbaImage ?: yuvImage else yuvImage ?: rgbaImage
        engineFrame.frameTextureID = 0
        return engineFrame.colorImage != null
    }
}
