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
import com.renvozo.standin.subscription.SubscriptionServer
import com.renvozo.vchatbeauty.routingcenter.ModuleSubscribesApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import com.renvozo.vchatbeauty.subscribe.init.MTSubJob
import org.junit.Assert.assertEquals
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
        server.putProducts(
            "myt.vip_popup",
            """[{"product_id":"vip.month","product_name":"Month","product_type":2,
                "product_price":{"price":1800,"original_price":1800,"money_symbol":"¥","money_unit":"CNY"},
                "check_box":{"show_flag":true,"must_check":true,"explain":"Agree","check_tips":"Please agree first"}}]"""
        )
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        MTSubJob(app).startOnProcess(true, app.packageName)
        MTSub.setUserIdAccessToken(null)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        getLotusApi(ModuleSubscribesApi::class.java).showPayWindow(activity, 1)
        SubTestSupport.await("window") {
            activity.supportFragmentManager.findFragmentByTag("VipSubDialogFragment")?.view != null
        }
        val view = (activity.supportFragmentManager.findFragmentByTag("VipSubDialogFragment") as VipSubDialogFragment).requireView()
        val products = view.findViewById<RecyclerView>(R.id.mtsub_vip__rv_vip_sub_vip_products)
        assertEquals(1, products.adapter!!.itemCount)

        // The window's click throttle keeps the last click of an earlier test, whose clock Robolectric restarted.
        com.renvozo.library.mtsubxml.util.EventUtil::class.java.getDeclaredField("lastClick")
            .apply { isAccessible = true }.setLong(com.renvozo.library.mtsubxml.util.EventUtil, 0L)
        // Agreement unchecked: the tips show and no order is made.
        view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Please agree first",
            view.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_protocol_agreement_tips_text).text.toString())
        assertEquals(0, server.orderCount())

        // Agreed but logged out: the account's login opens, still no order.
        view.findViewById<View>(R.id.mtsub_vip__iv_vip_protocol_agreement).isSelected = true
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000))
        view.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(shadowOf(activity).nextStartedActivity)
        assertEquals(0, server.orderCount())
        assertTrue(!getLotusApi(ModuleSubscribesApi::class.java).isVip())
    }
}
