package com.renvozo.vchatbeauty.statistic

import com.renvozo.library.analytics.Teemo
import com.renvozo.library.analytics.sdk.observer.param.EventParam

/**
 * The app's events about the settings that keep the hosted chat app running.
 */
object VirtualStatistics {
    private const val EVENT_TYPE_NORMAL = 1
    private const val EVENT_SOURCE_APP = 1000

    /** Whether battery optimization is off for the app (tracked on each visit of the settings screen). */
    fun trackBatteryOptimizationState(ignoringOptimizations: Boolean) {
        Teemo.trackEvent(EVENT_TYPE_NORMAL, EVENT_SOURCE_APP, "battery_optimization_state",
            EventParam.Param("state", if (ignoringOptimizations) "1" else "0"))
    }

    /** A row of the settings screen was tapped. */
    fun trackSettingClick(item: String) {
        Teemo.trackEvent(EVENT_TYPE_NORMAL, EVENT_SOURCE_APP, "setting_click", EventParam.Param("item", item))
    }
}
