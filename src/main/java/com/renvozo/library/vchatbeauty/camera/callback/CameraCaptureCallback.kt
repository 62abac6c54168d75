package com.renvozo.library.vchatbeauty.camera.callback

import android.graphics.Bitmap
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo

/**
 * Receives the frames the camera captured, on the UI thread: the capture itself (before effects)
 * and its result (after effects), as a framebuffer or a bitmap, with the facing of the camera it
 * came from and its orientation.
 */
interface CameraCaptureCallback {
    fun onFboCapture(fbo: MTFbo?, facing: String?, orientation: Int) {}

    fun onBitmapCapture(bitmap: Bitmap?, facing: String?, orientation: Int) {}

    fun onFboResult(fbo: MTFbo?, facing: String?, orientation: Int) {}

    fun onBitmapResult(bitmap: Bitmap?, facing: String?, orientation: Int) {}
}
