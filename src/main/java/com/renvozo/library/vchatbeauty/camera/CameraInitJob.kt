package com.renvozo.library.vchatbeauty.camera

import android.app.Application
import com.renvozo.library.media.camera.initializer.MTCameraInitializer

/**
 * Starts the camera library for the app: its context and the AI engine switch.
 */
object CameraInitJob {
    fun execute(application: Application) {
        if (!MTCameraInitializer.isInitialized()) {
            MTCameraInitializer.init(application)
        }
    }
}
