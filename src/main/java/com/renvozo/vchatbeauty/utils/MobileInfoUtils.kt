package com.renvozo.vchatbeauty.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

object MobileInfoUtils {

    /** true when the system already leaves the package out of battery optimisation. */
    fun getBatteryOptimizationState(context: Context, packageName: String): Boolean {
        val power = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return power.isIgnoringBatteryOptimizations(packageName)
    }

    fun openBatteryOptimizationSetting(context: Context, packageName: String) {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName"))
        ToSettingUtils.start(context, intent)
    }

    /** Vendors keep auto-start in their own pages; the app's details page is the common way there. */
    fun openAutoStartSetting(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        ToSettingUtils.start(context, intent)
    }
}
