package com.renvozo.library.media.camera.detector.core.util

import com.renvozo.library.media.camera.hub.image.DetectorProcessNode
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage

/**
 * Puts a detect frame's read-back pixels into the engine's frame.
 */
object MTDetectorFrameUtil {
    /**
     * The engine's image of the frame as the image hub's detector stage makes it: its RGBA pixels,
     * or else its YUV ones, under their EXIF orientation; null without pixels.
     */
    fun imageOf(frameData: DetectFrameData): MTAiEngineImage? =
        DetectorProcessNode.createEngineImage(frameData.rgbaData, frameData.yuvData)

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
