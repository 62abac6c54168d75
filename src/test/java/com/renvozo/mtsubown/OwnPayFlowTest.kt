/*
 * Robolectric tests of MTSub's own-pay calls against the test server from SubTestSupport.startSdk,
 * each started with its own token string. An Outcome captures whichever callback fires, and
 * SubTestSupport.await polls its two fields until one is set before the error is checked.
 */
package com.renvozo.mtsubown

import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.PayInfoData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.TransactionCreateReqData
import com.renvozo.library.mtsub.core.config.MTSubConstants
import com.renvozo.library.mtsubxml.SubTestSupport
import com.renvozo.pay.MTPaySDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OwnPayFlowTest {

    /**
     * Both fields stay null until a callback runs; the tests read them only after await sees one
     * set.
     */
    private class Outcome<T> : MTSub.RequestCallback<T> {
        var paid: T? = null
        var error: ErrorData? = null
        override fun onSuccess(requestBody: T) { paid = requestBody }
        override fun onFailure(error: ErrorData) { this.error = error }
    }

    @Test
    fun purchaseCreatesTheOrderAndEndsUnpaid() {
        val server = SubTestSupport.startSdk("token-pay")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val outcome = Outcome<PayInfoData>()
        MTSub.pay(activity, TransactionCreateReqData("vip.month", 1, "u1", 1), 1L, outcome,
            MTSubConstants.OwnPayPlatform.ALI, emptyMap())
        SubTestSupport.await("pay result") { outcome.paid != null || outcome.error != null }
        assertNull(outcome.paid)
        // An unpaid purchase reaches the caller as failure code "21" with the pay SDK's unpaid
        // message, yet the server still counts one created order.
        assertEquals("21", outcome.error!!.error_code)
        assertEquals(MTPaySDK.UNPAID_MESSAGE, outcome.error!!.message)
        assertEquals(1, server.orderCount())
    }

    @Test
    fun payAndCheckProgressFailsWhenTheServerRefusesTheOrder() {
        SubTestSupport.startSdk("token-pay2")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val outcome = Outcome<ProgressCheckData>()
        // No product: the server refuses to create the order, the pay SDK is never reached.
        MTSub.payAndCheckProgress(activity, TransactionCreateReqData("", 1, "u1", 1), 1L, outcome, null, emptyMap())
        SubTestSupport.await("refusal") { outcome.paid != null || outcome.error != null }
        // B0101 is the refusal code the test requires when the product id is empty.
        assertEquals("B0101", outcome.error!!.error_code)
    }
}
