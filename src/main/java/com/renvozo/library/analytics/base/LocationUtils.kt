/*
 * Resolves a location for an analytics record, preferring a location string the caller supplies
 * and otherwise falling back to the device's last known position. getLocationEntity checks the
 * config's LOCATION switch and GPS privacy control before anything else, then tries to parse the
 * string. Only when local location is enabled, a context exists, collection is unrestricted and a
 * location permission is held does it ask getLatestLocation for the newer of the GPS and network
 * fixes.
 */
package com.renvozo.library.analytics.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.text.TextUtils
import androidx.annotation.Size
import com.renvozo.library.analytics.base.content.PrivacyControl
import com.renvozo.library.analytics.base.content.Switcher
import com.renvozo.library.analytics.base.content.TeemoConfig
import com.renvozo.library.analytics.base.entry.LocationEntity
import com.renvozo.library.analytics.base.permission.AndPermissionClient
import kotlin.jvm.JvmStatic

object LocationUtils {

    /**
     * The permission lint is suppressed because the only caller checks for coarse or fine location
     * permission first; any exception thrown by the manager ends in a null result.
     */
    @SuppressLint("MissingPermission")
    private fun getLatestLocation(manager: LocationManager): Location? {
        var gpsLocation: Location?
        var networkLocation: Location?
        try {
            gpsLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            networkLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            // A missing fix counts as time 0, so a GPS fix at 5000 against a network fix at 3000
            // gives 2000 and returns GPS; equal times, or no GPS fix, fall through to the network
            // fix, which may itself be null.
            val gpsTime = (gpsLocation?.time ?: 0L) - (networkLocation?.time ?: 0L)
            if (gpsTime > 0) {
                return gpsLocation // gps 定位较新
            }
            return networkLocation
        } catch (ignore: Exception) {
        }
        return null
    }

    /**
     * 生成 LocationEntity
     * @param locationString 定位字符串
     * @return LocationEntity
     */
    @JvmStatic
    @Size
    fun getLocationEntity(locationString: String?, config: TeemoConfig?): LocationEntity? {
        if (config == null) {
            return null
        }
        if (!config.isSwitchOn(Switcher.LOCATION) || !config.isPrivacyControlOn(PrivacyControl.C_GPS)) {
            return null
        }
        // A non-empty string that parses wins outright; if parsing yields null the method goes on
        // to the local lookup instead of returning.
        if (!TextUtils.isEmpty(locationString)) {
            val entity = LocationEntity.parse(locationString)
            if (entity != null) {
                return entity
            }
        }
        if (!config.isLocalLocationEnabled()) {
            return null
        }
        val context = config.getContext()
        if (context == null || config.isCollectionRestricted()) {
            return null
        }
        // 本地定位, 需要定位权限
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either permission is enough; if neither is held the result is null.
        if (AndPermissionClient.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            || AndPermissionClient.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            val location = getLatestLocation(locationManager) ?: return null
            // The entity is built with longitude first, then latitude.
            return LocationEntity(location.longitude, location.latitude)
        }
        return null
    }

}
