/*
 * Logs a user in against an AccountStandInServer and puts a valid contract for that user's id on
 * the SubscriptionServer. It then opens VipSubMangerActivity from the intent that
 * VipSubMangerActivity.start records on a host activity. The test reads the contract's name, price
 * and status, turns auto-renew off through the confirmation dialog, and opens a second screen from
 * the same intent to find nothing shown.
 */
package com.renvozo.library.mtsubxml.ui

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.SubTestSupport
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.standin.AccountStandInServer
import com.renvozo.standin.subscription.SubscriptionServer
import com.renvozo.vchatbeauty.routingcenter.ModuleSubscribesApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VipSubMangerActivityTest {

    /** A contract put for the logged-in user (by account id; the screen asks by access token) shows and turns off. */
    @Test
    fun showsTheValidContractAndTurnsItOff() {
        val server = SubscriptionServer.start()
        server.reset()
        val account = AccountStandInServer.start(0)
        MTAccount.setApiHost(account.baseUrl())
        SubTestSupport.login(account, "13800138041")
        var asked = false
        // The account server is stopped only after this VIP info query has answered.
        getLotusApi(ModuleSubscribesApi::class.java).refreshVipInfo { asked = true }
        SubTestSupport.await("login query") { asked }
        MTAccount.setApiHost(null)
        account.stop()
        // plan_amount 1800 is expected to appear as "¥18.00", which means the amount is read as
        // hundredths and shown with two decimals.
        server.putContract(
            AccountsBaseUtil.getUid().toString(),
            """{"contract_id":77,"plan_amount":1800,"money_symbol":"¥","product_name":"Monthly VIP",
               "user_contract_status":1,"next_withhold_time":1767225600000}"""
        )
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        // start only records the intent on host. The screen is built from that intent on the next
        // lines.
        VipSubMangerActivity.start(host, 1L, R.style.mtsub_default_theme, "", "myt_group", "")
        val intent: Intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(VipSubMangerActivity::class.java, intent).setup().get()
        val name = activity.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_manager_product_name)!!
        // The contract arrives from a request answered off the main thread, so the test waits
        // until the product name is set.
        SubTestSupport.await("contract") { name.text.isNotEmpty() }
        assertEquals("Monthly VIP", name.text.toString())
        assertEquals("¥18.00", activity.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_manager_price)!!.text.toString())
        assertEquals("Auto-renew is on", activity.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_manager_contract)!!.text.toString())

        activity.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_manager_turnoff_automatic)!!.performClick()
        // btn_positive in the latest dialog confirms the turn-off.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_positive)!!.performClick()
        // The screen finishes once the turn-off is answered, and its result must be RESULT_OK.
        SubTestSupport.await("turn-off answer") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        // The server no longer holds it: a second screen finds nothing to show.
        val again = Robolectric.buildActivity(VipSubMangerActivity::class.java, intent).setup().get()
        // The first screen made one valid_by_group request. Waiting for a second one ensures the
        // new screen's fetch has been answered before its empty name is taken to mean nothing was
        // found.
        Thread.sleep(300)
        SubTestSupport.await("second fetch") { server.requestLog().count { it == "/v2/contract/valid_by_group.json" } >= 2 }
        assertTrue(again.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_manager_product_name)!!.text.isEmpty())
    }
}
