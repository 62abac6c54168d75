package com.renvozo.vchatbeauty.basecamera.viewmodel

import com.renvozo.library.vchatbeauty.camera.AbsCameraControlPanel
import com.renvozo.library.vchatbeauty.camera.callback.ICameraStateCallback
import com.renvozo.library.vchatbeauty.camera.config.SimpleCameraPreviewParamConfig
import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor
import com.renvozo.library.vchatbeauty.camera.service.CameraStateService
import com.renvozo.library.vchatbeauty.camera.simplecamera.SimpleCameraViewModel

/**
 * The camera screen's preview view model: the preview parameters it opens the camera with (the
 * config's ratio, 16:9 when it names none), its effect processor and its control panel.
 */
class BasePreviewViewModel : SimpleCameraViewModel() {

    private val previewParam by lazy {
        SimpleCameraPreviewParamConfig(getControlPanel(), getCameraConfig().previewParams.ratio)
    }

    val eeProcessor: MTEEProcessor?
        get() = getEEProcessor()

    override fun getPreviewParam(): Any? = previewParam

    /** The preview keeps the ratio and facing the config gave. */
    override fun configureCameraState(stateService: CameraStateService) {
    }

    fun addCameraStateCallback(callback: ICameraStateCallback) {
        addStateCallback(callback)
    }

    fun getMteeProcessor(): MTEEProcessor? = getEEProcessor()

    fun obtainControlPanel(): AbsCameraControlPanel = getControlPanel()
}
