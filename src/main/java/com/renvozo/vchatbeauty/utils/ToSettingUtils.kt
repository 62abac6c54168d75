/*
 * Builds intents for the notification and Bluetooth settings pages and sends them through start,
 * which MobileInfoUtils also uses. When no activity handles an intent, start opens the app's
 * details page instead.
 */
package com.renvozo.vchatbeauty.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens the system's setting pages for this app, falling back to its details page.
 */
object ToSettingUtils {

    fun openNotificationSetting(context: Context) {
        // EXTRA_APP_PACKAGE tells the settings screen which app's notification page to show.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        start(context, intent)
    }

    fun openNearbyDeviceSetting(context: Context) {
        start(context, Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
    }

    internal fun start(context: Context, intent: Intent) {
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The fallback addresses this app's own details page, built from its package name.
            val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            // The fallback intent needs the same new-task flag when the context is not an
            // activity.
            if (context !is android.app.Activity) details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(details)
        }
    }
}
