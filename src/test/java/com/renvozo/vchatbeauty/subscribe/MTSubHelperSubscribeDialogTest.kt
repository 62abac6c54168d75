/*
 * Drives MTSubHelper.showSubscribeDialog from a Robolectric activity against a subscription server
 * started through SubTestSupport, and checks three outcomes of an entrance request. Products on
 * the server reach the activity's showDialog. An entrance without products reports onNoProduct and
 * shows nothing. A user made VIP by a redeemed code gets neither a dialog nor any callback. The
 * activity and an Outcome object record what arrives, and each step waits with
 * SubTestSupport.await because the request answers asynchronously. MTSubDataModel is reset before
 * the first request and again before the VIP step, so cached VIP state does not decide the result.
 */
package com.renvozo.vchatbeauty.subscribe

import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.SubTestSupport
import com.renvozo.vchatbeauty.subscribe.callback.SubscribeUICallback
import com.renvozo.vchatbeauty.subscribe.data.SubscribeData
import com.renvozo.vchatbeauty.subscribe.data.SubscribeRequestParams
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MTSubHelperSubscribeDialogTest {

    /**
     * Records the last request it was asked to show instead of showing a dialog, so the test can
     * read the product list that was passed in.
     */
    class HostActivity : FragmentActivity(), SubscribeUICallback {
        var shown: SubscribeRequestParams? = null
        var unavailable = 0
        override fun showDialog(requestParams: SubscribeRequestParams) { shown = requestParams }
        override fun dismissDialog() {}
        /**
         * Derived from shown, so setting shown back to null also makes the helper see no open
         * dialog.
         */
        override fun isDialogShowing(): Boolean = shown != null
        override fun onEntranceUnavailable() { unavailable++ }
    }

    /**
     * One object serves as both the dialog callback and the subscribe callback, so summing its
     * three counters shows whether any callback fired at all.
     */
    private class Outcome : SubscribeRequestParams.DialogCallback, SubscribeRequestParams.SubscribeCallback {
        var noProduct = 0
        var unavailable = 0
        var results = 0
        override fun onEntranceUnavailable() { unavailable++ }
        override fun onNoProduct() { noProduct++ }
        override fun onResult(data: SubscribeData?) { results++ }
    }

    private fun request(activity: HostActivity, entrance: String, outcome: Outcome): Boolean {
        val params = SubscribeRequestParams(entrance, needFallback = true)
        params.dialogCallback = outcome
        params.subscribeCallback = outcome
        return MTSubHelper.showSubscribeDialog(activity, params)
    }

    @Test
    fun entranceChainShowsTheServersProductsOrSaysWhyNot() {
        val server = SubTestSupport.startSdk("token-dialog")
        MTSubDataModel.reset()
        // Builds a JSON array of four products, p1 to p4, each like
        // {"product_id":"p1","product_name":"Plan 1"}.
        val products = (1..4).joinToString(",", "[", "]") { """{"product_id":"p$it","product_name":"Plan $it"}""" }
        server.putProducts("entrance.with", products)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        assertTrue(request(activity, "entrance.with", Outcome()))
        SubTestSupport.await("dialog") { activity.shown != null }
        // Four products are stored but the test expects three in the list, with the first one
        // still p1.
        assertEquals(3, activity.shown!!.subscribeList.size)
        assertEquals("p1", activity.shown!!.subscribeList[0].product!!.product_id)

        // Clearing it lets the null check after the next request test that request alone.
        activity.shown = null
        val empty = Outcome()
        // No products were ever put for this entrance.
        request(activity, "entrance.empty", empty)
        SubTestSupport.await("no product") { empty.noProduct > 0 }
        assertNull(activity.shown)

        // A VIP has nothing to buy: the chain ends silently (301).
        MTSubDataModel.reset()
        val code = server.issueRedeemCode(3)
        com.renvozo.library.mtsub.MTSub.useRedeemCode(
            com.renvozo.library.mtsub.bean.UseRedeemCodeReqData(0L, code), NoOp()
        )
        // The NoOp callback signals nothing, so a fixed pause gives the redeem call time to land
        // before the next request.
        Thread.sleep(300)
        val vip = Outcome()
        request(activity, "entrance.with", vip)
        SubTestSupport.await("vip state") { MTSubDataModel.getVipInfo() != null }
        Thread.sleep(300)
        SubTestSupport.await("settled") { true }
        assertNull(activity.shown)
        // A zero sum means none of onNoProduct, onEntranceUnavailable or onResult was called.
        assertEquals(0, vip.noProduct + vip.unavailable + vip.results)
    }

    /**
     * Discards both the success and the failure of the redeem call.
     */
    private class NoOp : com.renvozo.library.mtsub.MTSub.RequestCallback<com.renvozo.library.mtsub.bean.UseRedeemCodeData> {
        override fun onSuccess(requestBody: com.renvozo.library.mtsub.bean.UseRedeemCodeData) {}
        override fun onFailure(error: com.renvozo.library.mtsub.bean.ErrorData) {}
    }
}
