/*
 * Holds a camera setup built from a PreviewParamsConfig, an enabled flag and an interval, with
 * open hooks that subclasses override for effects, capture, temp directory and permission.
 * getCaptureConfig passes previewParams.ratio into the capture settings, so the two stay in step.
 */
package com.renvozo.library.vchatbeauty.camera.config

import com.renvozo.library.media.camera.common.AspectRatio
import com.renvozo.vchatbeauty.utils.PathUtils

open class BaseCameraConfig(previewParamConfig: PreviewParamsConfig, val enabled: Boolean,
                            val interval: Long) {

    // 对焦模式
    var focusMode = "off"
        private set

    companion object {
        /**
         * Built once with the companion, with a 5:4 ratio, enabled true and a zero interval, so
         * every getDefault caller shares one instance.
         */
        private val defaultConfig: BaseCameraConfig =
            BaseCameraConfig(PreviewParamsConfig(AspectRatio("[AspectRatio 5:4]", 5f, 4f)), true, 0L)

        fun getDefault(): BaseCameraConfig = defaultConfig
    }

    val previewParams: PreviewParamsConfig = previewParamConfig

    /** How the effects run: whether they are rendered. */
    class EffectConfig(val renderEnabled: Boolean = true)

    /** How the camera opens for capture: its facing and the picture's aspect ratio. */
    class CaptureConfig(val frontFacing: Boolean = true, val aspectRatio: AspectRatio? = null)

    open fun getEffectConfig(): EffectConfig = EffectConfig()

    open fun getCaptureConfig(): CaptureConfig = CaptureConfig(aspectRatio = previewParams.ratio)

    /**临时文件目录*/
    open fun getTempDir(): String {
        return PathUtils.getTempPath()
    }

    /**
     * The base always permits; subclasses may override to refuse.
     */
    open fun isAllowed(): Boolean {
        return true
    }
}
