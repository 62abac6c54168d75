package com.renvozo.library.vchatbeauty.camera.callback

/**
 * What the camera screen's parts hear about the camera from its view model: opened, closed (the
 * first close reported as forced), failed, the hub resumed or paused, the first frame, a new
 * aspect ratio, and the preview started or stopped (isInit for the first time).
 */
interface ICameraStateCallback {
    fun onCameraOpened() {}

    fun onCameraClosed() {}

    fun onCameraClosed(isForce: Boolean) {
        onCameraClosed()
    }

    fun onCameraError() {}

    fun onCameraResumed() {}

    fun onCameraPaused() {}

    fun onFirstFrame() {}

    fun onAspectRatioChanged() {}

    fun onPreviewStateChanged(isInit: Boolean) {}
}
