/*
 * Checks how MTSubDataModel's VIP state is filled and read. One test starts the SDK through
 * MTSubJob and lets its query fetch VIP info from SubscriptionServer. It then redeems a
 * server-issued code and runs MTSubHelper.queryMTSubInfo to see the state turn to subscribed. The
 * other tests set VIP info and contracts directly and pin the model's derived answers: subscribed,
 * blocked, active, contract present, contract refresh and cache delay. The model holds state
 * across calls, so setUp resets both the server and the model before every test.
 */
package com.renvozo.vchatbeauty.subscribe

import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.UseRedeemCodeData
import com.renvozo.library.mtsub.bean.UseRedeemCodeReqData
import com.renvozo.library.mtsub.bean.VipInfoData
import com.renvozo.library.mtsub.bean.GetValidContractData
import com.renvozo.library.mtsubxml.SubTestSupport
import com.renvozo.standin.subscription.SubscriptionServer
import com.renvozo.vchatbeauty.subscribe.callback.SubQueryCallback
import com.renvozo.vchatbeauty.subscribe.init.MTSubJob
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MTSubStartAndQueryTest {

    private lateinit var server: SubscriptionServer

    @Before
    fun setUp() {
        server = SubscriptionServer.start()
        server.reset()
        MTSubDataModel.reset()
    }

    /**
     * Only is_vip and valid_time vary. The other fields stay fixed at zero, null or an empty
     * string, so the asserts depend on those two alone.
     */
    private fun vip(isVip: Boolean, validTime: Long) = VipInfoData(
        account_type = 1, is_vip = isVip, valid_time = validTime, membership = null,
        active_promotion_status = 0, active_product_d = 0, active_order_id = 0, show_tips = ""
    )

    @Test
    fun startJobInitsTheSdkAndItsQueryFillsTheVipStateFromTheServer() {
        val app = RuntimeEnvironment.getApplication() as com.renvozo.library.application.BaseApplication
        val job = MTSubJob(app)
        // The synchronous start comes first, then the access token is set, then the async start
        // runs; the query it triggers is what fills the model.
        job.startOnProcess(true, app.packageName)
        MTSub.setUserIdAccessToken("token-start")
        runBlocking { job.startOnProcessAsync(true, app.packageName) }
        // The query answers asynchronously, so the test waits until VIP info is present before
        // reading it.
        SubTestSupport.await("start query") { MTSubDataModel.getVipInfo() != null }
        // A fresh token with no redeemed code reads as not VIP, not subscribed and blocked.
        assertFalse(MTSubDataModel.getVipInfo()!!.is_vip)
        assertFalse(MTSubDataModel.isSubscribed())
        assertTrue(MTSubDataModel.isVipBlocked())

        // A code the server issued (the test's own call) makes the next query see a VIP.
        var redeemed: UseRedeemCodeData? = null
        MTSub.useRedeemCode(UseRedeemCodeReqData(0L, server.issueRedeemCode(7)),
            object : MTSub.RequestCallback<UseRedeemCodeData> {
                override fun onSuccess(requestBody: UseRedeemCodeData) { redeemed = requestBody }
                override fun onFailure(error: ErrorData) {}
            })
        SubTestSupport.await("redeem") { redeemed != null }
        // Resetting here makes the asserts below reflect the new query only, not the VIP info
        // loaded at start.
        MTSubDataModel.reset()
        // -1 marks "no answer yet"; an errorCode of 0 is expected once the query succeeds.
        var code = -1
        MTSubHelper.queryMTSubInfo(object : SubQueryCallback {
            override fun onQueryResult(errorCode: Int) { code = errorCode }
        })
        SubTestSupport.await("second query") { code != -1 }
        assertEquals(0, code)
        assertTrue(MTSubDataModel.isSubscribed())
        assertFalse(MTSubDataModel.isVipBlocked())
    }

    @Test
    fun vipStateRules() {
        // valid_time 0 with is_vip false gives the blocked state.
        MTSubDataModel.setVipInfo(vip(false, 0L))
        assertFalse(MTSubDataModel.isSubscribed())
        assertTrue(MTSubDataModel.isVipBlocked())
        assertFalse(MTSubDataModel.isVipActive())

        // VIP once, expired now: neither blocked nor subscribed.
        MTSubDataModel.setVipInfo(vip(false, 1_600_000_000_000L))
        // The asserts pin isVipActive to true here even though is_vip is false, while isSubscribed
        // stays false.
        assertFalse(MTSubDataModel.isVipBlocked())
        assertTrue(MTSubDataModel.isVipActive())
        assertFalse(MTSubDataModel.isSubscribed())

        // Same past valid_time but is_vip true: in these cases isSubscribed follows is_vip.
        MTSubDataModel.setVipInfo(vip(true, 1_600_000_000_000L))
        assertTrue(MTSubDataModel.isSubscribed())
        assertFalse(MTSubDataModel.hasValidContract())
        // One contract entry, with contract_id 3, is enough for hasValidContract to turn true.
        MTSubDataModel.setValidContract(GetValidContractData(listOf(GetValidContractData.ListData(contract_id = 3))))
        assertTrue(MTSubDataModel.hasValidContract())

        // Logout clears it all: blocked again.
        MTSubDataModel.reset()
        // After reset the VIP info is gone, which reads as blocked, like the is_vip false,
        // valid_time 0 case.
        assertTrue(MTSubDataModel.isVipBlocked())
        assertFalse(MTSubDataModel.hasValidContract())
    }

    @Test
    fun aLoadedContractIsNotFetchedAgain() {
        MTSubDataModel.setVipInfo(vip(true, 1_600_000_000_000L))
        // A VIP with no contract loaded needs a refresh; storing a contract turns the refresh off.
        assertTrue(MTSubDataModel.needsContractRefresh())
        MTSubDataModel.setValidContract(GetValidContractData(listOf(GetValidContractData.ListData(contract_id = 3))))
        assertFalse(MTSubDataModel.needsContractRefresh())
    }

    @Test
    fun cacheDelayIsZeroWithoutExpiry() {
        // After setUp's reset there is no expiry, so the delay is 0, and an unknown entrance still
        // yields a non-null list.
        assertEquals(0L, MTSubDataModel.getCacheDelay())
        assertNotNull(MTSubDataModel.getSubscribeList("none"))
    }
}
