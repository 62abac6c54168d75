package com.renvozo.vchatbeauty.utils

import com.renvozo.library.util.device.DeviceUtils

/**
 * The device's performance level, scored from its memory and CPU cores: 600 a GB of memory plus
 * 300 a core. Entry below 2000, low below 3000, mid below 4281, high from 4281.
 */
object DeviceLevelUtils {

    private const val LOW = 2000
    private const val MID = 3000
    private const val HIGH = 4281

    private val score: Int by lazy {
        val memoryGb = DeviceUtils.getTotalMemory() / (1024.0 * 1024 * 1024)
        (memoryGb * 600 + Runtime.getRuntime().availableProcessors() * 300).toInt()
    }

    fun getDeviceScore(): Int = score

    fun getLevel(): Int = score

    fun isEntryLevelDevice(): Boolean = score < LOW

    fun isLowEndDevice(): Boolean = score in LOW until MID

    fun isMidEndDevice(): Boolean = score in MID until HIGH

    fun isHighLevel(): Boolean = score >= HIGH
}
