/*
 * Types a code into VipSubRedeemCodeActivity and clicks its submit button, then checks how the
 * redeem request answers an issued code, a reused code, a made-up code and a blank code. It also
 * checks the analytics events the page sends. submit() calls start with a null context and builds
 * the activity without an intent; the tests then read the Result they passed to start.
 */
package com.renvozo.library.mtsubxml.ui

import android.widget.EditText
import android.widget.TextView
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.SubTestSupport
import com.renvozo.library.analytics.Teemo
import com.renvozo.standin.MiscStandInServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VipSubRedeemCodeActivityTest {

    /**
     * Counts successes and keeps the last error the redeem page reports.
     */
    private class Result : MTSubXml.OnVipSubStateCallback {
        var success = 0
        var error: ErrorData? = null
        override fun onSuccess() { success++ }
        override fun onError(error: ErrorData) { this.error = error }
    }

    private fun submit(code: String, result: Result): VipSubRedeemCodeActivity {
        VipSubRedeemCodeActivity.start(null, 1L, R.style.mtsub_default_theme, "", result, "")
        val activity = Robolectric.buildActivity(VipSubRedeemCodeActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.mtsub_vip__et_vip_sub_redeem_code)!!.setText(code)
        activity.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_redeem_code_bt)!!.performClick()
        return activity
    }

    @Test
    fun issuedCodeIsAcceptedOnceAndMadeUpOneRefusedByTheServer() {
        val server = SubTestSupport.startSdk("token-redeem")
        // The number passed here comes back as the success event's "duration" param, as the second
        // test checks with 7.
        val code = server.issueRedeemCode(30)

        val ok = Result()
        submit(code, ok)
        SubTestSupport.await("redeem answer") { ok.success > 0 || ok.error != null }
        assertEquals(1, ok.success)
        assertNull(ok.error)
        // The success dialog is the latest one shown, and its title confirms the redemption.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Redeemed: your VIP is active",
            dialog.findViewById<TextView>(R.id.tv_dialog_title)!!.text.toString())

        val again = Result()
        submit(code, again)
        SubTestSupport.await("second use") { again.error != null }
        // Submitting the same code a second time is refused with error code "B0302".
        assertEquals("B0302", again.error!!.error_code)

        val madeUp = Result()
        submit("VCMADEUP12345", madeUp)
        SubTestSupport.await("made-up code") { madeUp.error != null }
        // A code the server never issued is refused, with the server's message passed through.
        assertEquals("redeem code does not exist", madeUp.error!!.message)
    }

    /** The redeem page's events go to the analytics SDK and reach its server, as the app's own events do. */
    @Test
    fun redeemEventsReachTheAnalyticsServer() {
        val analytics = MiscStandInServer.start(0)
        // Set before Teemo.setup so the SDK picks it up, and cleared in finally so later tests do
        // not inherit it.
        System.setProperty("stub.server", analytics.baseUrl())
        Teemo.resetForTesting()
        Teemo.setup(RuntimeEnvironment.getApplication()).start()
        try {
            submit(SubTestSupport.startSdk("token-events").issueRedeemCode(7), Result())
            fun event(id: String) = analytics.events().firstOrNull { it.getString("event_id") == id }
            // The SDK uploads a short while (on the looper clock) after an event.
            SubTestSupport.await("redeem success event") {
                // Each poll moves the looper clock 100 ms, so the SDK's delayed upload gets to
                // run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                event("vip_redeem_code_success") != null
            }
            assertEquals("7", event("vip_redeem_code_success")!!.getJSONObject("params").getString("duration"))
            // The submit event is also uploaded and carries event_source 1000.
            assertEquals(1000, event("vip_exchange_submit")!!.getInt("event_source"))
        } finally {
            Teemo.resetForTesting()
            System.clearProperty("stub.server")
            analytics.stop()
        }
    }

    @Test
    fun blankCodeFailsTheLocalCheckWithoutAsking() {
        val server = SubTestSupport.startSdk("token-blank")
        // Counts only redeem requests. The count is compared before and after the submit, so
        // requests already in the log do not matter.
        fun redeemRequests() = server.requestLog().count { it == "/v2/redeem/use.json" }
        val before = redeemRequests()
        val result = Result()
        submit("   ", result)
        // Gives any request time to reach the server before the count is taken again.
        Thread.sleep(200)
        assertEquals(before, redeemRequests())
        assertEquals(0, result.success)
        // The toast is shown as a dialog, so it is found through the latest dialog.
        val toast = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mtsub_vip__tv_toast_message)
        assertTrue(toast!!.text.toString().contains("not valid"))
    }
}
