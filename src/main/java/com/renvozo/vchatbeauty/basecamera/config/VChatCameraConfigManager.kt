package com.renvozo.vchatbeauty.basecamera.config

/**
 * Holds the camera screen's configs by key ("capsule" is the screen's own); the current config is
 * the one the activity shows. initConfig makes it (again when reset) and then runs the callback.
 */
object VChatCameraConfigManager {
    const val DEFAULT_KEY = "capsule"

    private val configs = HashMap<String, VChatCameraConfig>()
    private var current: VChatCameraConfig? = null

    /** Makes the current config when there is none (or anew with reset), then runs callback. */
    @JvmStatic
    fun initConfig(reset: Boolean, callback: Runnable?) {
        if (reset || current == null) {
            current = (if (reset) null else configs[DEFAULT_KEY]) ?: VChatCameraConfig.createDefault().also { configs[DEFAULT_KEY] = it }
        }
        callback?.run()
    }

    /** The current config, made when there is none. */
    @JvmStatic
    fun getConfig(): VChatCameraConfig {
        return current ?: reqCameraConfig(DEFAULT_KEY).also { current = it }
    }

    @JvmStatic
    fun obtainConfig(): VChatCameraConfig = getConfig()

    /** The config kept under key, made with the defaults the first time it is asked for. */
    @JvmStatic
    fun reqCameraConfig(key: String): VChatCameraConfig {
        return configs.getOrPut(key) { VChatCameraConfig.createDefault() }
    }
}
