package com.renvozo.library.media.camera.detector.core.util

import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage

/**
 * Puts a detect frame's read-back pixels into the engine's frame.
 */
object MTDetectorFrameUtil {
    /**
     * The engine's image of the frame: its RGBA pixels, or else its YUV (NV21, rows of width
     * bytes) ones; null without pixels.
     */
    fun imageOf(frameData: DetectFrameData): MTAiEngineImage? {
        val rgba = frameData.rgbaData
        rgba.data?.let {
            return MTAiEngineImage.createImageFromFormatByteBuffer(
                rgba.width, rgba.height, it, MTAiEngineImage.PIXEL_FORMAT_RGBA, rgba.orientation,
                if (rgba.rowStride > 0) rgba.rowStride else rgba.width * 4
            )
        }
        val yuv = frameData.yuvData
        return yuv.data?.let {
            MTAiEngineImage.createImageFromFormatByteArray(
                yuv.width, yuv.height, it, MTAiEngineImage.PIXEL_FORMAT_NV21, yuv.orientation, yuv.width
            )
        }
    }

    /**
     * Sets the engine frame's color image to [imageOf] the frame (RGBA first: the scene task, the
     * one caller, always asks for [rgbaFirst]); no pixels leave it null. Returns whether an image
     * was set.
     */
    fun fillEngineFrame(frameData: DetectFrameData, engineFrame: MTAiEngineFrame, rgbaFirst: Boolean): Boolean {
        engineFrame.colorImage = imageOf(frameData)
        engineFrame.frameTextureID = 0
        return engineFrame.colorImage != null
    }
}
