/*
 * Tests VipSubMDDialogFragment, the window that shows a VIP category and a meidou category from
 * one entrance biz code group, and the MTSub balance, function check and consume calls. Every test
 * starts the SDK against a SubscriptionServer through SubTestSupport.startSdk. The window tests
 * put the "grp" categories, show the fragment, wait for its view, then click tabs and submit
 * buttons. The call tests pass an Answer to each MTSub call and poll it with SubTestSupport.await,
 * since the answers arrive on another thread.
 */
package com.renvozo.library.mtsubxml.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ConsumeData
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.MDBalanceData
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.SubTestSupport
import com.renvozo.library.mtsubxml.config.MTSubWindowConfigForServe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 4: the mixed VIP/meidou window, and the meidou balance and function check/consume it rests on. */
@RunWith(RobolectricTestRunner::class)
class VipSubMDWindowAndMeidouTest {

    /**
     * Holds the outcome of one request. The fields are volatile because the callback runs on
     * another thread while await reads them on the test thread. done() turns true on success or on
     * failure, so a failure also ends the wait and the assertion after it reports the failure.
     */
    private class Answer<T> : MTSub.RequestCallback<T> {
        @Volatile var value: T? = null
        @Volatile var error: ErrorData? = null
        override fun onSuccess(requestBody: T) { value = requestBody }
        override fun onFailure(error: ErrorData) { this.error = error }
        fun done() = value != null || error != null
    }

    /** The server selects the meidou tab: the window opens on it; the VIP tab brings the VIP products back. */
    @Test
    fun windowOpensOnTheServersMeidouTabAndSwitchesToVip() {
        // This test clicks, so the static click throttle is reset first.
        SubTestSupport.resetClickThrottle()
        // A null token leaves the user logged out, which the avatar and "Log in" assertions rely
        // on.
        val server = SubTestSupport.startSdk(null)
        // Only the Meidou category carries default_select 1, so the window should open on the
        // meidou tab with its single product "md.60".
        server.putCategories("grp", """[
            {"category_name":"VIP","category_type":1,
             "scribe_product":{"product_list":[{"products":[{"product_id":"vip.month","product_type":2,"preferred":1},
                {"product_id":"vip.year","product_type":2}]}]}},
            {"category_name":"Meidou","category_type":2,"default_select":1,
             "meidou_product":[{"product_id":"md.60","product_type":3,"preferred":1,"meidou_rights":{"count":"60"}}]}]""")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val config = MTSubWindowConfigForServe(appId = 1L, entranceBizCodeGroup = "grp")
        VipSubMDDialogFragment(activity, config).showDialog()
        SubTestSupport.await("window") {
            activity.supportFragmentManager.findFragmentByTag("VipSubMDDialogFragment")?.view != null
        }
        val view = activity.supportFragmentManager.findFragmentByTag("VipSubMDDialogFragment")!!.requireView()
        val products = view.findViewById<RecyclerView>(R.id.mtsub_vip__rv_vip_sub_vip_products)
        // One item: this is the meidou tab's list, not the VIP tab's two products.
        assertEquals(1, products.adapter!!.itemCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit_meidou).visibility)
        // Logged out: the default avatar and the click-to-login name.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mtsub_vip__iv_vip_sub_avatar).visibility)
        assertEquals("Log in", view.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_user_name).text.toString())

        // option1 is the VIP tab here. After the click, the same RecyclerView holds "vip.month"
        // and "vip.year".
        view.findViewById<View>(R.id.mtsub_vip__tv_option1).performClick()
        assertEquals(2, products.adapter!!.itemCount)
        assertTrue(view.findViewById<View>(R.id.mtsub_vip__tv_option1).isSelected)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit).visibility)
        // The meidou button is expected to be INVISIBLE rather than GONE, so the assertion matches
        // that exact value.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit_meidou).visibility)
    }

    /** An unchecked agreement stops a VIP product; a meidou product skips that gate and goes on to login. */
    @Test
    fun agreementGateStopsVipProductsButNotMeidouOnes() {
        SubTestSupport.resetClickThrottle()
        val server = SubTestSupport.startSdk(null)
        // The same check_box JSON is given to both products, so the only difference between the
        // two submit paths is the product type.
        val checkBox = """"check_box":{"show_flag":true,"must_check":true,"check_tips":"Agree first"}"""
        // Neither category sets default_select. The VIP submit is clicked below without switching
        // tabs, so the test expects the window to show the VIP tab first.
        server.putCategories("grp", """[
            {"category_name":"VIP","category_type":1,
             "scribe_product":{"product_list":[{"products":[{"product_id":"vip.month","product_type":2,"preferred":1,$checkBox}]}]}},
            {"category_name":"Meidou","category_type":2,
             "meidou_product":[{"product_id":"md.60","product_type":3,"preferred":1,"meidou_rights":{"count":"60"},$checkBox}]}]""")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        VipSubMDDialogFragment(activity, MTSubWindowConfigForServe(appId = 1L, entranceBizCodeGroup = "grp")).showDialog()
        SubTestSupport.await("window") {
            activity.supportFragmentManager.findFragmentByTag("VipSubMDDialogFragment")?.view != null
        }
        val view = activity.supportFragmentManager.findFragmentByTag("VipSubMDDialogFragment")!!.requireView()
        val looper = shadowOf(android.os.Looper.getMainLooper())

        // The agreement is not checked, so the tips show the check_tips text and no activity is
        // started.
        view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit).performClick()
        looper.idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_protocol_agreement_tips).visibility)
        assertEquals("Agree first", view.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_protocol_agreement_tips_text).text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)

        // Each 600 ms step moves the looper clock past the click throttle before the next click.
        looper.idleFor(java.time.Duration.ofMillis(600))
        view.findViewById<View>(R.id.mtsub_vip__tv_option2).performClick()
        looper.idleFor(java.time.Duration.ofMillis(600))
        // The meidou submit skips the agreement gate. The user is logged out, so an activity is
        // started, and no order reaches the server.
        view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit_meidou).performClick()
        looper.idle()
        assertNotNull(shadowOf(activity).nextStartedActivity)
        assertEquals(0, server.orderCount())
    }

    /** A reload that gets fewer than two categories back still takes its loading dialog away. */
    @Test
    fun failedReloadDismissesTheLoadingDialog() {
        // No click happens in this test, so the click throttle is not reset.
        val server = SubTestSupport.startSdk(null)
        server.putCategories("grp", """[
            {"category_name":"VIP","category_type":1,
             "scribe_product":{"product_list":[{"products":[{"product_id":"vip.month","product_type":2,"preferred":1}]}]}},
            {"category_name":"Meidou","category_type":2,
             "meidou_product":[{"product_id":"md.60","product_type":3,"preferred":1,"meidou_rights":{"count":"60"}}]}]""")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val window = VipSubMDDialogFragment(activity, MTSubWindowConfigForServe(appId = 1L, entranceBizCodeGroup = "grp"))
        window.showDialog()
        SubTestSupport.await("window") { window.view != null }
        // Replaced after the first load, so the refresh below receives only one category.
        server.putCategories("grp", """[{"category_name":"VIP","category_type":1}]""")

        // The loading dialog is taken as the latest dialog right after the call. The await then
        // fails after 10 s if the dialog stays up.
        window.showLoadingAndRefresh()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        SubTestSupport.await("loading dismissed") { !loading.isShowing }
    }

    /** Balance, check and consume answer from what the server holds; a use is spent once. */
    @Test
    fun balanceCheckAndConsumeFollowTheHeldBalanceAndUses() {
        // The same token is given to the SDK and used as the key of the balance put next.
        val server = SubTestSupport.startSdk("token-md")
        server.putMeidouBalance("token-md", 120)

        val balance = Answer<MDBalanceData>()
        MTSub.getMDBalance(1L, balance)
        SubTestSupport.await("balance", balance::done)
        assertEquals(120L, balance.value!!.balance)

        val before = Answer<ConsumeData>()
        // Before any uses are put, the check for 1 use answers result false.
        MTSub.functionUserCheck(1L, "ai_retouch", 1, before)
        SubTestSupport.await("check", before::done)
        assertFalse(before.value!!.result)

        // After one use is put, the check answers true and the consume spends it, leaving 0.
        server.putFunctionUses("token-md", "ai_retouch", 1)
        val after = Answer<ConsumeData>()
        MTSub.functionUserCheck(1L, "ai_retouch", 1, after)
        SubTestSupport.await("check", after::done)
        assertTrue(after.value!!.result)

        val consume = Answer<ConsumeData>()
        MTSub.functionUserConsume(1L, "ai_retouch", 1, "msg-1", consume)
        SubTestSupport.await("consume", consume::done)
        assertTrue(consume.value!!.result)
        assertEquals(0, server.functionUsesLeft("token-md", "ai_retouch"))

        val again = Answer<ConsumeData>()
        // A new message id is passed, so this is a separate consume of a use, and it answers with
        // error code "B0402".
        MTSub.functionUserConsume(1L, "ai_retouch", 1, "msg-2", again)
        SubTestSupport.await("consume", again::done)
        assertEquals("B0402", again.error!!.error_code)
    }

    /** A success whose data cannot be read is answered as a failure, not left unanswered. */
    @Test
    fun balanceWithUnreadableDataAnswersFailure() {
        val server = SubTestSupport.startSdk("token-md")
        // The balance endpoint answers with a JSON string instead of a balance object. The SDK
        // cannot read that into MDBalanceData, and the callback must still get onFailure with code
        // "10005".
        server.putDocument("/v2/meidou/balance.json", "\"\"")
        val balance = Answer<MDBalanceData>()
        MTSub.getMDBalance(1L, balance)
        SubTestSupport.await("balance", balance::done)
        assertEquals("10005", balance.error!!.error_code)
    }
}
