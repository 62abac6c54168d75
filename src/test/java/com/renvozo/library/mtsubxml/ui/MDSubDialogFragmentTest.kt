/*
 * Drives MDSubDialogFragment, the meidou purchase window for the "ai_retouch" function, against a
 * SubscriptionServer and an AccountStandInServer that setUp starts for each test. setUp logs a
 * phone in by SMS code and saves its token. It then puts the function entrance, which has one
 * 30-meidou product, and the "md_recharge" meidou packages. open() puts a balance, shows the
 * window and waits until the window shows that balance and the product title. Each test clicks the
 * meidou submit button and reads the server's transfer count, order count and request log to see
 * which requests a balance of 10 or of 100 leads to.
 */
package com.renvozo.library.mtsubxml.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.SubTestSupport
import com.renvozo.library.mtsubxml.config.MTSubWindowConfigForServe
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.standin.AccountStandInServer
import com.renvozo.standin.subscription.SubscriptionServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 4: the function-gated meidou purchase (balance, recharge, transfer, payment, consume). */
@RunWith(RobolectricTestRunner::class)
class MDSubDialogFragmentTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets its own account server. MTAccount's
     * API host points at its baseUrl, so the login calls in setUp go to it.
     */
    private lateinit var account: AccountStandInServer
    private lateinit var sub: SubscriptionServer

    /**
     * Counts the payment failures the window reports through the H5 state callback. Only
     * onPayFailed is overridden, and the second test waits for it to reach 1.
     */
    private class Page : MTSubXml.OnVipSubStateCallbackH5 {
        var failed = 0
        override fun onPayFailed() { failed++ }
    }

    @Before
    fun setUp() {
        // The throttle fields are static and still hold an earlier test's click time, so they are
        // reset before any click. Without this, the first performClick in a test could be
        // swallowed.
        SubTestSupport.resetClickThrottle()
        account = AccountStandInServer.start(0)
        MTAccount.setApiHost(account.baseUrl())
        // Started with a null token, so the user token comes from the login below and not from the
        // SDK options.
        sub = SubTestSupport.startSdk(null)
        // runBlocking keeps setUp from returning until the token is saved, so every test starts
        // logged in.
        runBlocking {
            val model = AccountLoginModel(BaseApplication.getApplication())
            val phone = AccountSdkVerifyPhoneDataBean().apply { phoneCC = "86"; phoneNum = "13900139000" }
            model.requestLoginSmsVerify(SceneType.FULL_SCREEN, phone, null)
            // lastCode returns the code the server issued for the verify request just above, so
            // that request must come first. The !! makes setUp fail if no code was sent.
            val login = model.smsLogin(phone, account.lastCode("86", "13900139000")!!, null, SceneType.FULL_SCREEN, true).getData()!!
            // Only the token is saved here. SubTestSupport.login instead calls
            // AccountSdkLoginSuccessUtil.loginSuccess, which also sends the login event.
            AccountSdkTokenKeeperUtils.saveToken(login, MTAccount.getClientId())
        }
        // The one product costs 30 and free_limit is 0, so the balances of 10 and 100 used by the
        // tests fall on either side of the price. meidou_entrance names "md_recharge", the biz
        // code whose packages are put next.
        sub.putFunctionEntrance("ai_retouch", """{"style":3,
            "function_info":{"function_code":"ai_retouch","function_name":"AI retouch","function_type":1,"free_limit":0},
            "purchase_info":{"meidou_entrance":{"app_id":1,"entrance_biz_code":"md_recharge"},
              "products":[{"product_id":"fn.once","title":"Use once","product_type":3,"pay_scene":1,"quantity":1,
                "product_price":{"price":30,"original_price":30},"check_box":{"must_check":false}}]}}""")
        // These are the meidou packages the recharge sheet offers when the balance is too small.
        sub.putProducts("md_recharge", """[{"product_id":"md.120","product_type":3,"preferred":1,"meidou_rights":{"count":"120"}}]""")
    }

    @After
    fun tearDown() {
        // Logs out and clears the API host so the next test's setUp logs in afresh against its own
        // server's URL.
        com.renvozo.vchatbeauty.utils.account.AccountsBaseUtil.logout()
        MTAccount.setApiHost(null)
        account.stop()
    }

    /**
     * Returns the root view of the shown window once it displays the given balance. The title
     * assertion checks that the window read the entrance's single product.
     */
    private fun open(balance: Long, page: Page): View {
        // The balance is the account's: held under its id and, before the server learns that, its token.
        sub.putMeidouBalance(AccountsBaseUtil.getUid().toString(), balance)
        sub.putMeidouBalance(MTAccount.getAccessToken(), balance)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val config = MTSubWindowConfigForServe(appId = 1L).apply { functionModel.functionCode = "ai_retouch" }
        // Passing page lets the tests observe the onPayFailed calls the window makes.
        MDSubDialogFragment(activity, config, "msg-1", true, false, page).loadAndShow()
        // The fragment is added through the main looper, and await idles that looper until the
        // fragment's view exists.
        SubTestSupport.await("window") {
            activity.supportFragmentManager.findFragmentByTag("MDSubDialogFragment")?.view != null
        }
        val view = activity.supportFragmentManager.findFragmentByTag("MDSubDialogFragment")!!.requireView()
        // The balance comes back from a request answered on another thread. The text is polled
        // until it equals the number put above, for example "10" for open(10, …).
        SubTestSupport.await("balance") {
            view.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_meidou_balance).text.toString() == balance.toString()
        }
        assertEquals("Use once", view.findViewById<TextView>(R.id.mtsub_vip__tv_vip_purchase_title).text.toString())
        return view
    }

    /** 10 meidou do not pay for 30: the recharge sheet of the entrance's meidou packages opens instead. */
    @Test
    fun tooFewMeidouOpenTheRechargeSheet() {
        val view = open(10, Page())
        view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit_meidou).performClick()
        // The view's context may be a ContextWrapper around the activity, so it is unwrapped one
        // level to reach the activity's fragment manager.
        val activity = view.context.let { (it as? FragmentActivity) ?: (it as android.content.ContextWrapper).baseContext as FragmentActivity }
        SubTestSupport.await("recharge sheet") {
            activity.supportFragmentManager.findFragmentByTag("MDRechargeFragment") != null
        }
        // With 10 against a price of 30, neither a transfer nor an order reaches the server; only
        // the recharge sheet appears.
        assertEquals(0, sub.transferCount())
        assertEquals(0, sub.orderCount())
    }

    /** Enough meidou: the function's data is handed over, the order is made and stays unpaid; nothing is consumed. */
    @Test
    fun enoughMeidouHandsOverTheFunctionThenThePaymentEndsUnpaid() {
        val page = Page()
        val view = open(100, page)
        view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit_meidou).performClick()
        // The loop advances the looper clock by 200 ms on each turn, so delayed posts run as well.
        // It stops as soon as a failure is reported, or after 10 s, in which case the assertion
        // below fails.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        while (page.failed == 0 && System.currentTimeMillis() < end) {
            looper.idleFor(java.time.Duration.ofMillis(200))
            Thread.sleep(20)
        }
        // Exactly one payment failure is reported, after one transfer and one order.
        assertEquals(1, page.failed)
        assertEquals(1, sub.transferCount())
        assertEquals(1, sub.orderCount())
        // Because the payment ended unpaid, no consume request appears in the server's log.
        assertFalse(sub.requestLog().contains("/v2/function/user_consume.json"))
    }
}
