/*
 * A lazily created process-wide singleton that only stores two engine configurations, each null
 * until a setter is called.
 */
package com.renvozo.library.media.camera.detector.core.camera.init

/**
 * Holds the app-wide AI engine settings the camera reads when a hub is made.
 */
class MTCameraDetectorInitManager private constructor() {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so every thread gets the same instance.
         */
        private val sharedInstance by lazy { MTCameraDetectorInitManager() }

        fun getInstance(): MTCameraDetectorInitManager = sharedInstance
    }

    /**
     * Both fields are volatile, so a value set on one thread is seen by readers on other threads.
     * They are written separately, so a reader may see one updated and not the other.
     */
    @Volatile
    private var initConfig: MTAIEngineInitConfig? = null

    @Volatile
    private var cameraInitConfig: MTAIEngineCameraInitConfig? = null

    fun getInitConfig(): MTAIEngineInitConfig? = initConfig

    fun setInitConfig(config: MTAIEngineInitConfig?) {
        initConfig = config
    }

    fun getCameraInitConfig(): MTAIEngineCameraInitConfig? = cameraInitConfig

    fun setCameraInitConfig(config: MTAIEngineCameraInitConfig?) {
        cameraInitConfig = config
    }
}
