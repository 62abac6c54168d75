package com.renvozo.vchatbeauty.basecamera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.renvozo.library.vchatbeauty.camera.callback.ICameraStateCallback
import com.renvozo.vchatbeauty.lifecycle.BaseViewModel

/**
 * The preview's view of the camera for its activity: whether the camera is open, and how often the
 * preview told the activity it changed. Camera events may come from the camera's threads.
 */
class BaseCameraActivityViewModel : BaseViewModel(), ICameraStateCallback {

    val cameraOpened = MutableLiveData(false)
    val previewNotifiedCount = MutableLiveData(0)

    override fun onCameraOpened() {
        cameraOpened.postValue(true)
    }

    override fun onCameraClosed() {
        cameraOpened.postValue(false)
    }

    override fun onCameraError() {
        cameraOpened.postValue(false)
    }

    fun onPreviewNotified() {
        previewNotifiedCount.value = (previewNotifiedCount.value ?: 0) + 1
    }
}
