package com.renvozo.library.vchatbeauty.camera

import android.app.Application
import com.renvozo.library.media.camera.initializer.MTCameraInitializer
import com.renvozo.library.media.camera.initializer.util.GlobalResource
import com.renvozo.library.media.camera.statistics.event.ApmEventReporter

/**
 * Starts the camera library for the app: its context, the AI engine switch and the camera
 * statistics (each hub keeps a statistics manager among its nodes; their reporter knows the app).
 */
object CameraInitJob {
    fun execute(application: Application) {
        if (!MTCameraInitializer.isInitialized()) {
            MTCameraInitializer.init(application)
        }
        GlobalResource.getInstance().getConfig().setStatisticsEnabled(true)
        ApmEventReporter.init(application, null, null)
    }
}
