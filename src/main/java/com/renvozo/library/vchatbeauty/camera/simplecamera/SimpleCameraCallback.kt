package com.renvozo.library.vchatbeauty.camera.simplecamera

import android.view.MotionEvent
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData
import com.renvozo.library.vchatbeauty.camera.config.BaseCameraConfig
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.vchatbeauty.callback.InterfaceImplProvider

/**
 * What a camera screen's view model tells the screen that hosts its camera (the camera fragment,
 * reached through its activity): the camera started, faces, orientation, touches, applied
 * materials, effect frames and the recording's progress; and the config it asks the screen for.
 */
interface SimpleCameraCallback {

    fun getCameraConfig(): BaseCameraConfig

    fun onCameraStarted() {}

    fun onFaceResult(result: MTFaceResult?) {}

    fun onOrientationChanged(rotation: Int) {}

    fun onMaterialApplied() {}

    fun onVideoRecordFail() {}

    fun onVideoRecordProgress(progress: Long, progressText: String) {}

    fun onVideoRecordTooShort() {}

    fun resetFocusView() {}

    fun onExposureChanged(exposureEV: Int) {}

    /** A frame the effects drew (the GL status observer's frame). */
    fun onEffectFrame(frame: EffectFrameData?) {}

    /** A single tap on the preview; true when the screen used it up. */
    fun onViewTouch(e: MotionEvent?, isValidTrackingRatio: Boolean): Boolean = false

    fun onPreviewStarted() {}

    fun onPreviewStopped() {}

    fun onRecordStart() {}

    fun onRecordStop() {}

    companion object {
        /** The host's camera callback: the host itself, or the one it hands out (its camera fragment). */
        @JvmStatic
        fun of(host: Any?): SimpleCameraCallback? =
            host as? SimpleCameraCallback ?: InterfaceImplProvider.find(host, SimpleCameraCallback::class.java)
    }
}
