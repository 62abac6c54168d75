package com.renvozo.library.media.camera.detector.core.camera

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager

/**
 * The AI engine manager the camera hubs share (made on first use).
 */
class MTAiEngineCoreCameraInstance private constructor() {
    companion object {
        private val sharedInstance by lazy { MTAiEngineCoreCameraInstance() }

        fun getInstance(): MTAiEngineCoreCameraInstance = sharedInstance
    }

    private val sharedEngineManager: MTAiEngineManager by lazy {
        MTAiEngineManager.Builder(1).setName("MTCameraCore").build()
    }

    fun getEngineManager(): MTAiEngineManager = sharedEngineManager
}
