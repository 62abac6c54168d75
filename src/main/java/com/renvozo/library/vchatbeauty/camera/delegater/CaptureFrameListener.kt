/*
 * Receives the four frame events from the render manager (capture and result, each for FBOs and
 * for bitmaps) and forwards each to the app's CameraCaptureCallback on the UI thread. The facing
 * and orientation sent along are taken from the event's CaptureFrameInfo. Each event is posted
 * first and the callback is read inside the posted block, so callback must be assigned before any
 * frame arrives. An event whose info is null is dropped.
 */
package com.renvozo.library.vchatbeauty.camera.delegater

import android.graphics.Bitmap
import com.renvozo.library.media.renderarch.arch.data.CaptureFrameInfo
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo
import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager
import com.renvozo.library.vchatbeauty.camera.callback.CameraCaptureCallback
import com.renvozo.vchatbeauty.utils.UIHelper

class CaptureFrameListener : AbsRenderManager.OnFrameCapturedListener() {
    /**
     * Reading it while unset throws; CameraDelegaterImpl hands this listener out only after
     * setCaptureCallback.
     */
    lateinit var callback: CameraCaptureCallback

    private fun postFboCapture(info: CaptureFrameInfo?, callback: CameraCaptureCallback, fbo: MTFbo?) {
        info?.let {
            callback.onFboCapture(fbo, it.facing, it.orientation)
        }
    }

    private fun postBitmapCapture(info: CaptureFrameInfo?, callback: CameraCaptureCallback, bitmap: Bitmap?) {
        info?.let {
            callback.onBitmapCapture(bitmap, it.facing, it.orientation)
        }
    }

    private fun postFboResult(info: CaptureFrameInfo?, callback: CameraCaptureCallback, fbo: MTFbo?) {
        info?.let {
            callback.onFboResult(fbo, it.facing, it.orientation)
        }
    }

    private fun postBitmapResult(info: CaptureFrameInfo?, callback: CameraCaptureCallback, bitmap: Bitmap?) {
        info?.let {
            callback.onBitmapResult(bitmap, it.facing, it.orientation)
        }
    }

    /**
     * All four overrides follow the same pattern: move to the UI thread, then the post helper
     * drops the event when info is null.
     */
    override fun onFboCaptured(fbo: MTFbo?, info: CaptureFrameInfo?) {
        UIHelper.runOnUiThread {
            postFboCapture(info, callback, fbo)
        }
    }

    override fun onBitmapCaptured(bitmap: Bitmap?, info: CaptureFrameInfo?) {
        UIHelper.runOnUiThread {
            postBitmapCapture(info, callback, bitmap)
        }
    }

    override fun onFboResult(fbo: MTFbo?, info: CaptureFrameInfo?) {
        UIHelper.runOnUiThread {
            postFboResult(info, callback, fbo)
        }
    }

    override fun onBitmapResult(bitmap: Bitmap?, info: CaptureFrameInfo?) {
        UIHelper.runOnUiThread {
            postBitmapResult(info, callback, bitmap)
        }
    }
}
