/*
 * Opens the profile screen with no user logged in and checks its header texts and the hidden login
 * and account-cancel rows. It checks that the mirror switch writes its flag to FrameworkSpManager
 * and that each entry row starts its target screen. Clicks pass through ClickThrottle, whose
 * static timing fields are reset by reflection before and after every test; each tap is preceded
 * by one second of looper time.
 */
package com.renvozo.vchatbeauty.my

import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.renvozo.vchatbeauty.R
import com.renvozo.library.util.ui.ClickThrottle
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import com.renvozo.vchatbeauty.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyCenterActivityTest {

    // Clicks are throttled against the last accepted one and a blocked time, kept across tests.
    @Before
    @After
    fun resetClickThrottle() = listOf("lastClickTime", "noClickUntil").forEach {
        // Half of Long.MIN_VALUE puts both times far in the past while leaving room for
        // differences against the current time to stay in Long range.
        ClickThrottle::class.java.getDeclaredField(it).apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
    }

    @Test
    fun loggedOutHeaderMirrorSwitchAndEntries() {
        val activity = Robolectric.buildActivity(MyCenterActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.my_register_login), activity.findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertEquals(activity.getString(R.string.vip_not_to_get_all_permissions), activity.findViewById<TextView>(R.id.tv_vip_state).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_login_state).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cancel_account_container).visibility)

        activity.findViewById<CompoundButton>(R.id.sw_weixin_mirror).isChecked = true
        // Checking the switch writes the stored flag at once.
        assertTrue(FrameworkSpManager.DeviceTable.sWechatFrontMirror)

        // Idles one second first so the previous tap does not throttle this one, then returns the
        // next started intent, or null if none was started.
        fun tap(id: Int): android.content.Intent? {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            activity.findViewById<View>(id).performClick()
            return shadowOf(activity).nextStartedActivity
        }
        // Each entry's intent names its target activity class.
        assertEquals(AboutActivity::class.java.name, tap(R.id.about_container)!!.component?.className)
        assertEquals(OpenSettingActivity::class.java.name, tap(R.id.setting_container)!!.component?.className)
        assertEquals(WebViewActivity::class.java.name, tap(R.id.agreement_container)!!.component?.className)
        // Without the chat app installed the VIP centre stays shut.
        assertNull(tap(R.id.vip_center_container))
    }

    @Test
    fun startWithoutAnActivityStartsNothing() = MyCenterActivity.start(null)
}
