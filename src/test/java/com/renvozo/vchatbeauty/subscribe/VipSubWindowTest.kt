/*
 * Runs the VIP pay window end to end through the ModuleSubscribesApi returned by getLotusApi,
 * against SubscriptionServer and, in one test, AccountStandInServer. The first test shows the
 * window logged out and checks that the agreement check and then login stop any order. The second
 * redeems a code, logs out, asks for VIP info while logged out, logs in again from My centre, and
 * checks both My centre and the window show VIP. The third opens the window from My centre's VIP
 * row and follows renewal management to the contract screen. Each test resets the server and waits
 * with SubTestSupport.await for asynchronous screens.
 */
package com.renvozo.vchatbeauty.subscribe

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.SubTestSupport
import com.renvozo.library.mtsubxml.ui.VipSubDialogFragment
import com.renvozo.library.mtsubxml.ui.VipSubMangerActivity
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.mtsub.bean.UseRedeemCodeData
import com.renvozo.library.mtsubxml.api.OnMTSubRequestResultCallback
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.standin.AccountStandInServer
import com.renvozo.vchatbeauty.my.MyCenterActivity
import com.renvozo.vchatbeauty.utils.account.AccountsBaseUtil
import com.renvozo.standin.subscription.SubscriptionServer
import com.renvozo.vchatbeauty.routingcenter.ModuleSubscribesApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import com.renvozo.vchatbeauty.subscribe.init.MTSubJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VipSubWindowTest {

    /** The pay window opened through the app's module API shows the stand-in's products and pays nothing before agreement and login. */
    @Test
    fun payWindowShowsServerProductsAndAsksAgreementThenLoginBeforePaying() {
        val server = SubscriptionServer.start()
        server.reset()
        com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel.reset() // an earlier test's VIP state
        // The product's check_box has must_check true and check_tips "Please agree first", which
        // is the text expected when submitting without agreement.
        server.putProducts(
            "myt.vip_popup",
            """[{"product_id":"vip.month","product_name":"Month","product_type":2,
                "product_price":{"price":1800,"original_price":1800,"money_symbol":"¥","money_unit":"CNY"},
                "check_box":{"show_flag":true,"must_check":true,"explain":"Agree","check_tips":"Please agree first"}}]"""
        )
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        MTSubJob(app).startOnProcess(true, app.packageName)
        // A null token leaves the user logged out, which the second click relies on to open login
        // instead of ordering.
        MTSub.setUserIdAccessToken(null)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        getLotusApi(ModuleSubscribesApi::class.java).showPayWindow(activity, 1)
        // The window is a fragment tagged VipSubDialogFragment; the wait ends once it has a view.
        SubTestSupport.await("window") {
            activity.supportFragmentManager.findFragmentByTag("VipSubDialogFragment")?.view != null
        }
        val view = (activity.supportFragmentManager.findFragmentByTag("VipSubDialogFragment") as VipSubDialogFragment).requireView()
        val products = view.findViewById<RecyclerView>(R.id.mtsub_vip__rv_vip_sub_vip_products)
        // One product in the JSON gives one item in the products list.
        assertEquals(1, products.adapter!!.itemCount)

        // Clicks are throttled, so the throttle is reset to make the first click count.
        SubTestSupport.resetClickThrottle()
        // Agreement unchecked: the tips show and no order is made.
        view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit).performClick()
        // Runs the main-thread work the click queued before the tips text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Please agree first",
            view.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_protocol_agreement_tips_text).text.toString())
        assertEquals(0, server.orderCount())

        // Agreed but logged out: the account's login opens, still no order.
        view.findViewById<View>(R.id.mtsub_vip__iv_vip_protocol_agreement).isSelected = true
        // Advances the main looper by 1000 ms so the next tap falls outside the click throttle.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000))
        view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // A started activity here is the login screen opened by the account; no order reaches the
        // server.
        assertNotNull(shadowOf(activity).nextStartedActivity)
        assertEquals(0, server.orderCount())
        assertTrue(!getLotusApi(ModuleSubscribesApi::class.java).isVip())
    }

    /** Redeem, log out, log in again (My centre's login): My centre and the VIP window show the VIP state the server holds. */
    @Test
    fun aVipWhoLogsOutAndInAgainIsShownAsVipInMyCentreAndTheWindow() {
        val server = SubscriptionServer.start()
        server.reset()
        server.putProducts("myt.vip_popup", """[{"product_id":"vip.month","product_name":"Month"}]""")
        // The finally block undoes the API host change and stops the account server even when an
        // assert fails.
        val account = AccountStandInServer.start(0)
        MTAccount.setApiHost(account.baseUrl())
        try {
            val api = getLotusApi(ModuleSubscribesApi::class.java)
            // Steps 1, 2 and 3 mark the login query, the redeem and the logged-out query; each
            // await waits for its exact value, so the three happen in order.
            var step = 0
            SubTestSupport.login(account, "13800138021")
            api.refreshVipInfo { step = 1 }
            SubTestSupport.await("login query") { step == 1 }
            // The code is issued by the server itself, so redeeming it makes the logged-in account
            // a VIP there.
            VipSubApiHelper.useRedeemCode(0L, server.issueRedeemCode(7), object : OnMTSubRequestResultCallback<UseRedeemCodeData> {
                override fun onSuccess(data: UseRedeemCodeData) { step = 2 }
            })
            SubTestSupport.await("redeem") { step == 2 }
            AccountsBaseUtil.logout()
            // Asked while logged out (as the app's start does): the model holds that answer.
            api.refreshVipInfo { step = 3 }
            SubTestSupport.await("logged-out query") { step == 3 }
            // The logged-out answer is what the model now holds, so isVip is false even though the
            // account redeemed a code.
            assertFalse(api.isVip())

            SubTestSupport.resetClickThrottle()
            val myCentre = Robolectric.buildActivity(MyCenterActivity::class.java).setup().get()
            // Tapping the user name starts login; SubTestSupport.login then completes it against
            // the same account server.
            myCentre.findViewById<View>(com.renvozo.vchatbeauty.R.id.tv_user_name).performClick()
            SubTestSupport.login(account, "13800138021")
            val state = myCentre.findViewById<TextView>(com.renvozo.vchatbeauty.R.id.tv_vip_state)
            // My centre shows VIP only after it reads the VIP state again following the login.
            SubTestSupport.await("VIP in My centre") { state.text.startsWith("VIP until") }

            api.showPayWindow(myCentre, 1)
            SubTestSupport.await("window") { myCentre.supportFragmentManager.findFragmentByTag("VipSubDialogFragment")?.view != null }
            val info = myCentre.supportFragmentManager.findFragmentByTag("VipSubDialogFragment")!!.requireView()
                .findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_vip_info)
            // The window's VIP info reads "Member" for an account the server holds as VIP.
            SubTestSupport.await("VIP in the window") { info.text.toString() == "Member" }
        } finally {
            MTAccount.setApiHost(null)
            account.stop()
        }
    }

    /** My centre's VIP row opens the window with the app's config: its logo shows, and its renewal management opens the contract screen with the config's picture. */
    @Test
    fun myCentresVipRowOpensTheWindowWithTheConfigsLogoAndManagerPicture() {
        val server = SubscriptionServer.start()
        server.reset()
        server.putProducts("myt.vip_popup", """[{"product_id":"vip.month","product_name":"Month"}]""")
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        MTSubJob(app).startOnProcess(true, app.packageName)
        // The VIP row opens the window only with the chat app installed.
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            // The package name comes from VChatPluginUtil.getVchatPlatform().
            packageName = com.renvozo.va.VChatPluginUtil.getVchatPlatform().packageName
        })
        SubTestSupport.resetClickThrottle()
        val myCentre = Robolectric.buildActivity(MyCenterActivity::class.java).setup().get()
        // A second of idling lets My centre settle and keeps the next tap outside the click
        // throttle.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        myCentre.findViewById<View>(com.renvozo.vchatbeauty.R.id.vip_center_container).performClick()
        SubTestSupport.await("window") { myCentre.supportFragmentManager.findFragmentByTag("VipSubDialogFragment")?.view != null }
        val view = myCentre.supportFragmentManager.findFragmentByTag("VipSubDialogFragment")!!.requireView()
        val logo = view.findViewById<android.widget.ImageView>(R.id.mtsub_vip__rv_vip_sub_banner_logo)
        // Waits until the logo has a non-zero width and height.
        SubTestSupport.await("logo") { logo.width > 0 && logo.height > 0 }

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // taps a second apart (throttled)
        view.findViewById<View>(R.id.mtsub_vip__tv_footer_sub_renewal_management).performClick()
        // Builds the contract screen from the intent My centre started, since Robolectric does not
        // launch started activities itself.
        val manager = Robolectric.buildActivity(VipSubMangerActivity::class.java, shadowOf(myCentre).nextStartedActivity).setup().get()
        val picture = manager.findViewById<android.widget.ImageView>(R.id.mtsub_vip__iv_vip_sub_manager_bg)
        // The screen's background image is set from the config's picture; the wait ends once it
        // has a drawable.
        SubTestSupport.await("manager picture") { picture.drawable != null }
    }
}
