package com.renvozo.library.analytics.core.provider

import android.content.ContentValues

/**
 * Hears the app's launches and ends (its first screen shown, its last one gone) and records them as
 * events; each call returns the stored event's row id, -1 when it was not stored.
 */
interface LaunchEventSink {

    /**
     * @param baseUrl the launching intent as key/value text (action, categories, data)
     * @param sourceUrl the launch source when the caller knows it, else it is read from baseUrl
     */
    fun onAppStart(
        isColdLaunch: Boolean,
        isFirstStart: Boolean,
        launchTimestamp: Long,
        baseUrl: String?,
        sourceUrl: String?,
        extras: ContentValues?
    ): Long

    /** @param mainThreadFreezeCost the time (ms) the app went to the background */
    fun onAppEnd(appExit: Boolean, mainThreadFreezeCost: Long, baseUrl: String?, extras: ContentValues?): Long
}
