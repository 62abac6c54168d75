package com.renvozo.library.vchatbeauty.aiengine

import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineController

/**
 * The AI engine controller of the camera that was set up last, for the app's parts that run
 * detections outside the camera screen.
 */
object MTAIEngineManager {

    @Volatile
    var aiEngineController: MTAiEngineController? = null
        private set

    @JvmStatic
    fun setAiEngineController(controller: MTAiEngineController?) {
        aiEngineController = controller
    }
}
