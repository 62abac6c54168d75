package com.renvozo.library.vchatbeauty

import com.renvozo.library.media.camera.hub.MTHubCommonResource

/**
 * Shares the effect environment of the camera that opened last (its effect engine's controller)
 * with the hubs of the same screen, through the hub's common resource, until the screen goes.
 */
class NativeEffectEnvShareManager private constructor() {

    companion object {
        const val KEY_EFFECT_ENV = "native_effect_env"

        private val instance = NativeEffectEnvShareManager()

        @JvmStatic
        fun getInstance(): NativeEffectEnvShareManager = instance
    }

    private var resource: MTHubCommonResource? = null

    @Synchronized
    fun shareEffectEnv(resource: MTHubCommonResource?, env: Any?) {
        if (resource == null || env == null) {
            return
        }
        if (this.resource !== resource) {
            release()
        }
        this.resource = resource
        resource.sharedData[KEY_EFFECT_ENV] = env
    }

    @Synchronized
    fun release() {
        resource?.sharedData?.remove(KEY_EFFECT_ENV)
        resource = null
    }
}
