/*
 * As a Collector, it walks a fixed table of param keys and their privacy controls and changes the
 * passed map in place, dropping each key whose control the current TeemoContext reports off.
 */
package com.renvozo.library.analytics.sdk.db

import com.renvozo.library.analytics.base.content.PrivacyControl
import com.renvozo.library.analytics.base.observer.Collector
import com.renvozo.library.analytics.sdk.content.TeemoContext

/**
 * Takes out of every event the device identifiers the privacy setting does not allow.
 */
object TeemoPrivateInfoHelper : Collector {
    /**
     * Param key to the control that must be on for that key to stay; keys not in this table are
     * never removed here.
     */
    private val keys = mapOf(
        "imei" to PrivacyControl.C_IMEI,
        "iccid" to PrivacyControl.C_ICCID,
        "android_id" to PrivacyControl.C_ANDROID_ID,
        "advertising_id" to PrivacyControl.C_ADVERTISING_ID,
        "mac_addr" to PrivacyControl.C_MAC_ADDR,
        "bssid" to PrivacyControl.C_BSSID,
        "network" to PrivacyControl.C_NETWORK_TYPE
    )

    override fun collect(params: MutableMap<String, String>) {
        // With no context yet, the map is left untouched, so all seven identifiers stay.
        val tc = TeemoContext.getInstance() ?: return
        for ((key, control) in keys) {
            if (!tc.isPrivacyControlOn(control)) {
                // Removing an absent key does nothing, so a map without "bssid" passes unchanged.
                params.remove(key)
            }
        }
    }
}
