/*
 * Runs the purchase and recharge commands of a web page end to end under Robolectric: each test
 * sends a command into the web container, waits for the window or sheet to show in the activity's
 * fragment manager, checks its views, clicks submit and then reads the JSON answer the page gets.
 * setUp must run before any command. It clears the executor's repeat record, starts a local
 * account server and points MTAccount at it, starts the subscription server with its category
 * list, and starts the subscription job. login signs in through SMS verification against the
 * account server; a purchase needs it to place an order. answerAdvancingClock steps the main
 * looper's clock forward, unlike WebTestSupport.answer, which only runs what is already due.
 */
package com.renvozo.webview

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.SubTestSupport
import com.renvozo.library.mtsubxml.ui.VipSubMDDialogFragment
import com.renvozo.standin.AccountStandInServer
import com.renvozo.standin.subscription.SubscriptionServer
import com.renvozo.vchatbeauty.subscribe.init.MTSubJob
import com.renvozo.vchatbeauty.utils.account.AccountsBaseUtil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.renvozo.webview.mtscript.MTCommandScriptExecutor

/** Job 7 of the subscription: a page's command opens the purchase window through the web container. */
@RunWith(RobolectricTestRunner::class)
class MTSubPurchaseCommandTest {
    /**
     * Account server for the test; its baseUrl is given to MTAccount, and lastCode reads back the
     * SMS code it issued so login can complete.
     */
    private lateinit var account: AccountStandInServer
    /**
     * Subscription server that holds the categories and products the windows load, and counts the
     * orders placed through it.
     */
    private lateinit var sub: SubscriptionServer

    @Before
    fun setUp() {
        // The executor drops a command repeated within 500 ms; an earlier test ran it on a clock that
        // restarted with this test.
        (MTCommandScriptExecutor::class.java.getDeclaredField("LAST_EXECUTE_TIME").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        // Port 0 lets the system pick a free port, which baseUrl then carries.
        account = AccountStandInServer.start(0)
        // Must come before login, since every account request goes to this host.
        MTAccount.setApiHost(account.baseUrl())
        SubTestSupport.resetClickThrottle()
        sub = SubscriptionServer.start()
        // Reset first so products or orders put by an earlier test are gone before this test's
        // data goes in.
        sub.reset()
        // Registers CATEGORIES under md_group, the group the first test names; unknown_group gets
        // nothing, which the second test relies on.
        sub.putCategories("md_group", CATEGORIES)
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        // Starts the subscription job in this process, after both servers are up.
        MTSubJob(app).startOnProcess(true, app.packageName)
    }

    @After
    fun tearDown() {
        // Logging out leaves the next test signed out; the recharge test expects a 401002 refusal
        // on its first command for that reason.
        AccountsBaseUtil.logout()
        MTAccount.setApiHost(null)
        account.stop()
    }

    /**
     * runBlocking keeps the test thread waiting until the token is saved, so a command sent
     * afterwards sees a logged-in user.
     */
    private fun login() = runBlocking {
        val model = AccountLoginModel(BaseApplication.getApplication())
        val phone = AccountSdkVerifyPhoneDataBean().apply { phoneCC = "86"; phoneNum = "13700137000" }
        // Asks the account server to send a code to the phone; lastCode can only return a code
        // after this request.
        model.requestLoginSmsVerify(SceneType.FULL_SCREEN, phone, null)
        // The !! calls fail the test at once if the server issued no code or the login returned no
        // data.
        val login = model.smsLogin(phone, account.lastCode("86", "13700137000")!!, null, SceneType.FULL_SCREEN, true).getData()!!
        // The token is stored under the client id, which is where later account checks look for
        // it.
        AccountSdkTokenKeeperUtils.saveToken(login, MTAccount.getClientId())
    }

    @Test
    fun purchaseCommandOpensTheMeidouTabAndAPaymentEndsUnpaidThenClosingIsAnswered() {
        login()
        val webView = WebTestSupport.createWebView()
        val activity = webView.activity as FragmentActivity
        // Handler 7 ties the answers to this command; tabActiveType 2 asks for the second tab.
        WebTestSupport.command(webView, "mtsubShowPurchaseDialog", 7, """{"entranceBizCodeGroup":"md_group","tabActiveType":2}""")
        // Waits for the fragment's view, not just the fragment, because the lookups below need an
        // inflated layout.
        SubTestSupport.await("window") {
            activity.supportFragmentManager.findFragmentByTag("VipSubMDDialogFragment")?.view != null
        }
        val fragment = activity.supportFragmentManager.findFragmentByTag("VipSubMDDialogFragment") as VipSubMDDialogFragment
        val view = fragment.requireView()
        // The app's banner and logo pictures (drawable ids) show.
        SubTestSupport.await("pictures") { listOf(R.id.mtsub_vip__iv_vip_sub_banner_image, R.id.mtsub_vip__rv_vip_sub_banner_logo)
            .all { view.findViewById<ImageView>(it).drawable != null } }
        // The labels come from category_name in CATEGORIES, in list order: the first category
        // fills option1 and the second fills option2.
        assertEquals("VIP", view.findViewById<TextView>(R.id.mtsub_vip__tv_option1).text.toString())
        assertEquals("Meidou", view.findViewById<TextView>(R.id.mtsub_vip__tv_option2).text.toString())
        // Opened on the meidou tab (tabActiveType 2): its products and its submit button.
        assertTrue(view.findViewById<View>(R.id.mtsub_vip__tv_option2).isSelected)
        // Both categories hold one product each, so a count of 1 cannot tell the tabs apart; the
        // isSelected check above is what shows the second tab is active.
        assertEquals(1, view.findViewById<RecyclerView>(R.id.mtsub_vip__rv_vip_sub_vip_products).adapter!!.itemCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit_meidou).visibility)

        // A logged-in purchase makes an order; the pay stand-in never completes it: the page hears 400.
        view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit_meidou).performClick()
        // Handler 7 gets two answers in this test, 400 here and "closed" later, so the predicate
        // picks the 400.
        val failed = answerAdvancingClock(webView, 7) { WebTestSupport.code(it) == 400 }
        assertEquals("Pay Failed", failed.getAsJsonObject("meta").get("msg").asString)
        // One order on the server shows the click reached order creation before payment failed.
        assertEquals(1, sub.orderCount())

        fragment.dismiss()
        // Runs the dismissal posted on the main looper, so the closed answer can be sent.
        shadowOf(Looper.getMainLooper()).idle()
        // Waits for the answer whose response carries "closed"; the 400 answer for the same
        // handler does not match.
        val closed = WebTestSupport.answer(webView, 7) { it.getAsJsonObject("response")?.has("closed") == true }
        assertEquals(0, WebTestSupport.code(closed))
    }

    /** A group the server has no two tabs for shows no window; the page hears it closed. */
    @Test
    fun groupWithoutItsTabsShowsNothingAndTheWindowIsAnsweredClosed() {
        val webView = WebTestSupport.createWebView()
        val activity = webView.activity as FragmentActivity
        // No login is needed: the group has no categories on the server, so the window is never
        // built.
        WebTestSupport.command(webView, "mtsubShowPurchaseDialog", 8, """{"entranceBizCodeGroup":"unknown_group"}""")
        val closed = WebTestSupport.answer(webView, 8) { it.getAsJsonObject("response")?.has("closed") == true }
        assertEquals(0, WebTestSupport.code(closed))
        // No fragment under the window's tag shows nothing was added.
        assertNull(activity.supportFragmentManager.findFragmentByTag("VipSubMDDialogFragment"))
    }

    /** The recharge sheet: a logged-out page is refused; logged in, the entrance's packages show and a payment ends unpaid. */
    @Test
    fun rechargeCommandRefusesLoggedOutThenShowsPackagesAndAPaymentEndsUnpaid() {
        // Two packages under md_recharge; the second has no price, yet the sheet still lists both,
        // as the count of 2 below checks.
        sub.putProducts("md_recharge", """[{"product_id":"md.120","product_type":3,"preferred":1,"meidou_rights":{"count":"120"},
            "product_price":{"price":1200,"original_price":1200,"money_symbol":"¥","money_unit":"CNY"}},
            {"product_id":"md.600","product_type":3,"meidou_rights":{"count":"600"}}]""")
        val webView = WebTestSupport.createWebView()
        val activity = webView.activity as FragmentActivity
        WebTestSupport.command(webView, "mtsubShowRechargeBottomDialog", 9, """{"entranceBizCode":"md_recharge"}""")
        val refused = WebTestSupport.answer(webView, 9)
        // 401002 is the refusal a logged-out page gets; it comes before any sheet is added.
        assertEquals(401002, WebTestSupport.code(refused))
        assertNull(activity.supportFragmentManager.findFragmentByTag("MDRechargeFragment"))

        // Same web view and handler sequence, now with a saved token.
        login()
        (MTCommandScriptExecutor::class.java.getDeclaredField("LAST_EXECUTE_TIME").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        // Handler 10 keeps this answer apart from the refusal to handler 9.
        WebTestSupport.command(webView, "mtsubShowRechargeBottomDialog", 10, """{"entranceBizCode":"md_recharge"}""")
        SubTestSupport.await("sheet") {
            activity.supportFragmentManager.findFragmentByTag("MDRechargeFragment")?.view != null
        }
        val view = activity.supportFragmentManager.findFragmentByTag("MDRechargeFragment")!!.requireView()
        val packages = view.findViewById<RecyclerView>(R.id.mtsub_md_recharge_rv)
        assertEquals(2, packages.adapter!!.itemCount)
        view.findViewById<View>(R.id.mtsub_md_recharge_submit).performClick()
        // Same wait as in the purchase test: the recharge payment also only answers after the
        // looper clock moves on.
        val failed = answerAdvancingClock(webView, 10) { WebTestSupport.code(it) == 400 }
        assertEquals("Pay Failed", failed.getAsJsonObject("meta").get("msg").asString)
        // The order count starts at 0 in each test because setUp resets the server.
        assertEquals(1, sub.orderCount())
    }

    /** The page's answer, the main looper's clock running on (the pay flow posts delayed steps). */
    private fun answerAdvancingClock(webView: com.renvozo.webview.core.CommonWebView, handler: Int,
                                     match: (com.google.gson.JsonObject) -> Boolean): com.google.gson.JsonObject {
        // The 10-second deadline is wall-clock time, while each pass moves the looper clock 200
        // ms, so about 50 passes or more can run before giving up.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // idleFor runs every task due within the next 200 ms of looper time, including delayed
            // posts that idle() alone would leave queued.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            val message = WebTestSupport.parse(shadowOf(webView).lastEvaluatedJavascript)
            // The handler is compared as a string, so a numeric or quoted handler in the message
            // both match; the predicate then tells apart two answers to one handler.
            if (message != null && message.get("handler").asString == handler.toString() && match(message)) return message
            // The short sleep gives work on other threads, such as network calls, time to post its
            // results before the next pass.
            Thread.sleep(20)
        }
        // The last script is put in the failure message to show what the page got instead.
        throw AssertionError("no answer for handler $handler: " + shadowOf(webView).lastEvaluatedJavascript)
    }

    companion object {
        /**
         * Two categories in list order: type 1 holds one subscription product under
         * scribe_product, type 2 holds one product under meidou_product; the purchase test's
         * labels and counts follow from this.
         */
        const val CATEGORIES = """[
            {"category_name":"VIP","category_type":1,
             "scribe_product":{"product_list":[{"select":1,"products":[{"product_id":"vip.month","product_name":"Month",
               "product_type":2,"preferred":1,"product_price":{"price":1800,"original_price":1800,"money_symbol":"¥","money_unit":"CNY"}}]}]}},
            {"category_name":"Meidou","category_type":2,
             "meidou_product":[{"product_id":"md.60","product_name":"60 meidou","product_type":3,"preferred":1,
               "meidou_rights":{"count":"60"},"product_price":{"price":600,"original_price":600,"money_symbol":"¥","money_unit":"CNY"}}]}
        ]"""
    }
}
