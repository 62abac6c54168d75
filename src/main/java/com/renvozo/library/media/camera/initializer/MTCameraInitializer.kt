package com.renvozo.library.media.camera.initializer

import android.content.Context
import com.renvozo.library.media.camera.initializer.util.GlobalResource

/**
 * Initializes the camera library once per process: a hub can be built only after init.
 */
object MTCameraInitializer {
    @Volatile
    private var initialized = false

    @Synchronized
    fun init(context: Context, aiEngineEnabled: Boolean = true) {
        val resource = GlobalResource.getInstance()
        resource.setContext(context)
        resource.getConfig().setAiEngineEnabled(aiEngineEnabled)
        initialized = true
    }

    fun isInitialized(): Boolean = initialized
}
