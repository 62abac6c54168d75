/*
 * Taps every row of the settings guide screen and checks the intent each one starts. The rows open
 * notification settings, this package's battery optimisation exemption, overlay permission, app
 * details and Bluetooth settings. The tutorial opens in WebViewActivity, and the cancel button
 * finishes the screen. Each tap is preceded by one second of main-looper time so click throttling
 * does not drop consecutive taps.
 */
package com.renvozo.vchatbeauty.my

import android.os.Looper
import android.provider.Settings
import android.view.View
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OpenSettingActivityTest {

    @Test
    fun eachRowOpensItsSystemSettingAndTheTutorialOpensInTheWebScreen() {
        val activity = Robolectric.buildActivity(OpenSettingActivity::class.java).setup().get()
        // The return type is non-null, so a tap that starts nothing fails here rather than at the
        // assertion.
        fun tap(id: Int): android.content.Intent {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            activity.findViewById<View>(id).performClick()
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, tap(R.id.message_siv).action)
        val battery = tap(R.id.close_battery_siv)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        // The battery request carries this app's package URI as its data.
        assertEquals("package:${activity.packageName}", battery.dataString)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, tap(R.id.open_float_window_siv).action)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, tap(R.id.auto_setting_siv).action)
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, tap(R.id.open_nearby_device_siv).action)

        val tutorial = tap(R.id.setting_study_btn)
        assertEquals(WebViewActivity::class.java.name, tutorial.component?.className)
        // Only the end of init_url's path is checked; its host is not asserted.
        assertTrue(tutorial.getStringExtra("init_url")!!.endsWith("/help/setting-tutorial.html"))

        // The same wait as tap, done by hand because cancel starts no activity to read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(activity.isFinishing)
    }
}
