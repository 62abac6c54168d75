/*
 * Singleton of camera-wide helpers: a lazily created GL engine, device-tier checks and camera
 * startup. The engine is fetched from GlEngineComponet on the first read of
 * sMTCustomLifecycleEglEngine and reused after.
 */
package com.renvozo.library.vchatbeauty.camera.config

import android.app.Application
import com.renvozo.library.media.camera.common.AspectRatio
import com.renvozo.library.media.camera.common.AspectRatioGroup
import com.renvozo.library.media.renderarch.arch.customlifecycle.MTCustomLifecycleEglEngine
import com.renvozo.library.vchatbeauty.camera.CameraInitJob
import com.renvozo.library.vchatbeauty.camera.util.GlEngineComponet
import com.renvozo.vchatbeauty.utils.DeviceLevelUtils

object SimpleCameraConfig {
    /**
     * Returns the private extra field, which starts as null.
     */
    fun getExtra(): Any? = extra

    /**
     * A null ratio falls back to AspectRatioGroup.RATIO_16_9.
     */
    fun ratioOrDefault(ratio: AspectRatio?): AspectRatio = ratio ?: AspectRatioGroup.RATIO_16_9

    val sMTCustomLifecycleEglEngine: MTCustomLifecycleEglEngine by lazy {
        GlEngineComponet.getEngine()
    }

    private var previewScale = 1.5f

    private var extra: Any? = null

    /**
     * Uses the same level threshold as isLowLatencyDevice, so both checks always give the same
     * answer.
     */
    fun isHighEndDevice(): Boolean {
        return DeviceLevelUtils.getLevel() >= 4281
    }

    /**
     * 是否为低延迟设备
     */
    fun isLowLatencyDevice(): Boolean {
        return DeviceLevelUtils.getLevel() >= 4281
    }

    /**
     * Always returns true, whatever CameraInitJob.execute does.
     */
    fun initCamera(application: Application): Boolean {
        CameraInitJob.execute(application)
        return true
    }
}
