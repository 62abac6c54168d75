package com.renvozo.library.vchatbeauty.camera.util

import com.renvozo.library.media.renderarch.arch.customlifecycle.MTCustomLifecycleEglEngine

/**
 * The GL engine the camera's effects run on, shared by every camera screen and kept alive between
 * them (custom lifecycle).
 */
object GlEngineComponet {
    private val sharedEngine: MTCustomLifecycleEglEngine by lazy {
        (MTCustomLifecycleEglEngine.Builder().setName("MTEE-GL").build() as MTCustomLifecycleEglEngine).apply {
            setCustomLifecycle(true)
        }
    }

    fun getEngine(): MTCustomLifecycleEglEngine = sharedEngine
}
