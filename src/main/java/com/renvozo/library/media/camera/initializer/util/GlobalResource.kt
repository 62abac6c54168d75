/*
 * Holds the camera library's process-wide state in the single instance reached through
 * getInstance: the context passed to setContext and four groups of mutable switches.
 * MTCameraInitializer.init sets the context and the AI engine switch; until some caller sets the
 * context, getContext throws. Each group is a plain object of private fields with getters and
 * setters, with no synchronization.
 */
package com.renvozo.library.media.camera.initializer.util

import android.content.Context

/**
 * What the camera library holds for the whole process: the application context and the
 * switches it was initialized with.
 */
class GlobalResource private constructor() {

    /**
     * Null until setContext runs; getContext turns that into an IllegalStateException instead of
     * returning null.
     */
    private var context: Context? = null
    /**
     * Each group is created once with the instance and returned by reference, so a change made
     * through a getter is seen by every later caller.
     */
    private val config = Config()
    private val debugConfig = DebugConfig()
    private val options = Options()
    private val deviceConfig = DeviceConfig()

    fun setContext(context: Context) {
        // Keeps the application context when there is one, so this instance, which lives as long
        // as the process, does not hold on to a shorter-lived context; a context whose
        // applicationContext is null is kept as given.
        this.context = context.applicationContext ?: context
    }

    fun getContext(): Context = context ?: throw IllegalStateException("camera library is not initialized")

    fun getConfig(): Config = config

    fun getDebugConfig(): DebugConfig = debugConfig

    fun getOptions(): Options = options

    fun getDeviceConfig(): DeviceConfig = deviceConfig

    /**
     * Reads the same switch as getConfig().isStatisticsEnabled().
     */
    fun isStatisticsEnabled(): Boolean = config.isStatisticsEnabled()

    /**
     * Switches of the library's features.
     */
    class Config {
        // Defaults: AI engine, camera-info cache and empty-face-data skipping on; statistics,
        // camera-info statistics, debug images and timing logs off; engine level 0.
        // MTCameraInitializer.init overwrites aiEngineEnabled on each call.
        private var aiEngineEnabled = true
        private var cacheCameraInfo = true
        private var statisticsEnabled = false
        private var cameraInfoStatisticsEnabled = false
        private var debugImageEnabled = false
        private var skipEmptyFaceData = true
        private var timeConsumingLogEnabled = false
        private var engineLevel = 0

        fun isAiEngineEnabled(): Boolean = aiEngineEnabled
        fun setAiEngineEnabled(enabled: Boolean) { aiEngineEnabled = enabled }
        fun isCacheCameraInfo(): Boolean = cacheCameraInfo
        fun setCacheCameraInfo(enabled: Boolean) { cacheCameraInfo = enabled }
        fun isStatisticsEnabled(): Boolean = statisticsEnabled
        fun setStatisticsEnabled(enabled: Boolean) { statisticsEnabled = enabled }
        fun isCameraInfoStatisticsEnabled(): Boolean = cameraInfoStatisticsEnabled
        fun setCameraInfoStatisticsEnabled(enabled: Boolean) { cameraInfoStatisticsEnabled = enabled }
        fun isDebugImageEnabled(): Boolean = debugImageEnabled
        fun setDebugImageEnabled(enabled: Boolean) { debugImageEnabled = enabled }
        fun isSkipEmptyFaceData(): Boolean = skipEmptyFaceData
        fun setSkipEmptyFaceData(enabled: Boolean) { skipEmptyFaceData = enabled }
        fun isTimeConsumingLogEnabled(): Boolean = timeConsumingLogEnabled
        // Declared among the accessors but a plain field like the others, false until set.
        private var paramsCaptureEnabled = false
        fun isParamsCaptureEnabled(): Boolean = paramsCaptureEnabled
        fun setParamsCaptureEnabled(enabled: Boolean) { paramsCaptureEnabled = enabled }
        fun setTimeConsumingLogEnabled(enabled: Boolean) { timeConsumingLogEnabled = enabled }
        fun getEngineLevel(): Int = engineLevel
        fun setEngineLevel(level: Int) { engineLevel = level }
    }

    /**
     * Debug switches: logs, dumps and saved debug pictures.
     */
    class DebugConfig {
        /**
         * Render debug mode 0 and every switch off except material loading, which starts on.
         */
        private var renderDebugMode = 0
        private var debugLogEnabled = false
        private var dumpEnabled = false
        private var dumpTextureEnabled = false
        private var loadMaterialEnabled = true
        private var savePictureEnabled = false

        fun getRenderDebugMode(): Int = renderDebugMode
        fun setRenderDebugMode(mode: Int) { renderDebugMode = mode }
        fun isDebugLogEnabled(): Boolean = debugLogEnabled
        fun setDebugLogEnabled(enabled: Boolean) { debugLogEnabled = enabled }
        fun isDumpEnabled(): Boolean = dumpEnabled
        fun setDumpEnabled(enabled: Boolean) { dumpEnabled = enabled }
        fun isDumpTextureEnabled(): Boolean = dumpTextureEnabled
        fun setDumpTextureEnabled(enabled: Boolean) { dumpTextureEnabled = enabled }
        fun isLoadMaterialEnabled(): Boolean = loadMaterialEnabled
        fun setLoadMaterialEnabled(enabled: Boolean) { loadMaterialEnabled = enabled }
        fun isSavePictureEnabled(): Boolean = savePictureEnabled
        fun setSavePictureEnabled(enabled: Boolean) { savePictureEnabled = enabled }

        /** A tag put in front of the size choices the statistics record. */
        private var statisticsTag = ""
        fun getStatisticsTag(): String = statisticsTag
        fun setStatisticsTag(tag: String) { statisticsTag = tag }
    }

    /**
     * What the device may do: high-resolution pictures (larger picture sizes, a second smaller one).
     */
    class DeviceConfig {
        private var highResolutionEnabled = false

        fun isHighResolutionEnabled(): Boolean = highResolutionEnabled
        fun setHighResolutionEnabled(enabled: Boolean) { highResolutionEnabled = enabled }
    }

    /**
     * Options the whole library applies unless a hub sets its own.
     */
    class Options {
        /**
         * Any object may be stored; the getter hands it back as Any?, so a reader must check or
         * cast its type.
         */
        private var previewOption: Any? = null

        fun getPreviewOption(): Any? = previewOption
        fun setPreviewOption(option: Any?) { previewOption = option }
    }

    companion object {
        /**
         * Created eagerly with the companion, so every getInstance call returns this same object;
         * the private constructor allows no other instance.
         */
        private val INSTANCE = GlobalResource()

        /**
         * Lets Java call GlobalResource.getInstance() directly instead of going through Companion.
         */
        @JvmStatic
        fun getInstance(): GlobalResource = INSTANCE
    }
}
