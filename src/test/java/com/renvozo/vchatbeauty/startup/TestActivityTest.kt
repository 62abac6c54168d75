/*
 * Checks the debug startup screen. Logged out, its login button shows its label and the account
 * info row is hidden. The URL field shows an error when empty and otherwise opens WebViewActivity
 * with the typed URL as init_url, and the login button then starts a screen from the account
 * library package. A second test taps the database button and polls the "xyz" log tag until the
 * last step is written, then checks the logged user and the null after deletion.
 */
package com.renvozo.vchatbeauty.startup

import android.os.Looper
import android.view.View
import android.widget.Button
import com.google.android.material.textfield.TextInputLayout
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {

    /**
     * setup() moves the activity through create, start and resume until it is visible.
     */
    private fun start() = Robolectric.buildActivity(TestActivity::class.java).setup().get()

    @Test
    fun launchShowsTheLoginButtonAndUrlFieldAndOpensTheTypedUrl() {
        val activity = start()
        assertEquals("登录", activity.findViewById<Button>(R.id.bt_login_test).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_account_info).visibility)

        val field = activity.findViewById<TextInputLayout>(R.id.edit_text)
        activity.findViewById<View>(R.id.btn_go_webview).performClick()
        // An empty field starts no activity and sets the error on the TextInputLayout.
        assertEquals("URL is empty", field.error.toString())

        field.editText!!.setText("https://h5.example/")
        activity.findViewById<View>(R.id.btn_go_webview).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        assertEquals("https://h5.example/", started.getStringExtra("init_url"))
        // A valid URL clears the earlier error.
        assertTrue(field.error.isNullOrEmpty())

        // Logged out, the button starts the account SDK's login.
        activity.findViewById<View>(R.id.bt_login_test).performClick()
        val login = shadowOf(activity).nextStartedActivity
        // Only the package prefix is checked; the message argument shows the class name if the
        // assertion fails.
        assertTrue(login.component!!.className, login.component!!.className.startsWith("com.renvozo.library.account."))
    }

    @Test
    fun dbTestRunsTheRoomRoundTripAndLogsEachStep() {
        val activity = start()
        // The steps finish asynchronously, so the test polls the log instead of asserting right
        // after the click.
        activity.findViewById<View>(R.id.db_test).performClick()
        val end = System.currentTimeMillis() + 10_000
        fun steps() = ShadowLog.getLogsForTag("xyz").map { it.msg }
        // Polls for up to 10 seconds of wall time, advancing the main looper 10 ms per round.
        while (steps().none { it.startsWith("第二次查询数据完成") }) {
            check(System.currentTimeMillis() < end) { "steps so far: ${steps()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        val steps = steps()
        // The first line with this prefix shows user 2 found by name, the same round trip
        // VChatDBTest checks.
        assertEquals("查询数据完成:User(uid=2, firstName=first2, lastName=last2)", steps.first { it.startsWith("查询数据完成") })
        // The last step logs null because the user was deleted before the second lookup.
        assertEquals("第二次查询数据完成:null", steps.last())
    }
}
