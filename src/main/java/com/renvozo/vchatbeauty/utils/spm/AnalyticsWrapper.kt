package com.renvozo.vchatbeauty.utils.spm

import com.renvozo.library.analytics.sdk.observer.param.EventParam
import com.renvozo.library.analytics.Teemo

/** The app's own statistics events (type 1, normal), each with one parameter. */
object AnalyticsWrapper {
    private const val EVENT_TYPE_NORMAL = 1
    private const val EVENT_SOURCE_APP = 1000

    fun trackEvent(eventId: String, key: String, value: String) {
        Teemo.trackEvent(EVENT_TYPE_NORMAL, EVENT_SOURCE_APP, eventId, EventParam.Param(key, value))
    }
}
