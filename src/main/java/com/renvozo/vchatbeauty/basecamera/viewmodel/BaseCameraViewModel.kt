package com.renvozo.vchatbeauty.basecamera.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvozo.vchatbeauty.lifecycle.BaseViewModel

/**
 * The camera activity's state, shared by its fragments: the camera and capture status, the page's
 * flags, the visibility of the top bar's buttons, the camera facing, and the preview resets.
 */
class BaseCameraViewModel : BaseViewModel() {

    companion object {
        const val CAPTURE_IDLE = 0
        const val CAPTURE_CAPTURING = 1
        const val CAPTURE_PROCESSING = 2
    }

    /** 0 until the camera fragment reports the camera. */
    val cameraStatus = MutableLiveData(0)

    /** CAPTURE_IDLE, CAPTURE_CAPTURING or CAPTURE_PROCESSING. */
    val captureStatus = MutableLiveData(CAPTURE_IDLE)

    private val recording = MutableLiveData(false)
    private val flashVisibility = MutableLiveData<Int>()
    private val switchVisibility = MutableLiveData<Int>()
    private val closeVisibility = MutableLiveData<Int>()
    private val backVisibility = MutableLiveData<Int>()
    private val previewResetEvent = MutableLiveData<Boolean>()
    private val cameraFacingData = MutableLiveData<String?>()

    private var pageHidden = false
    private var jumpingPage = false
    private var stopped = false
    private val ignorePreviewReset = false
    private var showPreviewToast = true

    fun isCapturing(): Boolean = captureStatus.value == CAPTURE_CAPTURING

    fun isProcessing(): Boolean = captureStatus.value == CAPTURE_PROCESSING

    fun isRecording(): Boolean = recording.value == true

    fun setPageHidden(hidden: Boolean) {
        pageHidden = hidden
    }

    fun setJumpingPage(jumping: Boolean) {
        jumpingPage = jumping
    }

    fun setStopped(isStopped: Boolean) {
        stopped = isStopped
    }

    fun isStopped(): Boolean = stopped

    fun flashVisibility(): MutableLiveData<Int> = flashVisibility

    fun switchVisibility(): MutableLiveData<Int> = switchVisibility

    fun closeVisibility(): MutableLiveData<Int> = closeVisibility

    fun backVisibility(): MutableLiveData<Int> = backVisibility

    /** True for a reset after an error. */
    fun previewResetEvent(): LiveData<Boolean> = previewResetEvent

    fun shouldIgnorePreviewReset(): Boolean = ignorePreviewReset

    fun getCameraFacingData(): MutableLiveData<String?> = cameraFacingData

    fun setShowPreviewToast(show: Boolean) {
        showPreviewToast = show
    }

    fun shouldShowPreviewToast(): Boolean = showPreviewToast
}
