/*
 * Loads the native engine library by name through the so loader, synchronized so concurrent calls
 * do not overlap. Any Throwable is only logged, so callers get no failure signal.
 */
package com.renvozo.library.media.camera.detector.core

import com.renvozo.library.media.camera.util.Logger
import com.renvozo.mtsoloader.MTSoloader

/**
 * MTAI Engine so load
 */
object MTAiEngineSoLoader {
    private const val LOG_TAG = "AiEngineSoLoader"
    private const val MTAI_SO_NAME = "MTAiInterface"
    @Synchronized
    fun loadLibrary() {
        try {
            MTSoloader.load(MTAI_SO_NAME)
        } catch (throwable: Throwable) {
            if (Logger.isEnabled()) {
                Logger.info(LOG_TAG, "Load lib$MTAI_SO_NAME.so error : $throwable")
            }
        }
    }
}
