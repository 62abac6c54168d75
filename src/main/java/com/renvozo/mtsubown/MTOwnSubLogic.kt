/*
 * Implements MTSubPlatform for the WeChat and Alipay channels. Data queries go straight to request
 * classes, each with a callback and a result class. The two pay methods build an OwnFlowRequest
 * with a chain of handlers. They show the pay dialog through the callback given to
 * setPayDialogCallback and dismiss it when the chain reports. That callback is kept state: it must
 * be set before a pay call for a dialog to appear, and releaseResources drops it, after which no
 * dialog is shown.
 */
package com.renvozo.mtsubown

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsub.bean.CommonData
import com.renvozo.library.mtsub.bean.EntranceProductByBizCodeReqData
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.GetTransactionIdReqData
import com.renvozo.library.mtsub.bean.PayInfoData
import com.renvozo.library.mtsub.bean.ProductListsData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.RightsListData
import com.renvozo.library.mtsub.bean.RightsListReqData
import com.renvozo.library.mtsub.bean.TransactionCreateReqData
import com.renvozo.library.mtsub.core.MTSubPlatform
import com.renvozo.library.mtsub.core.api.EntranceProductsByBizCodeRequest
import com.renvozo.library.mtsub.core.api.GetTransactionIdRequest
import com.renvozo.library.mtsub.core.api.OrderIdByGidRequest
import com.renvozo.library.mtsub.core.api.OrderStatusRequest
import com.renvozo.library.mtsub.core.api.RightsListRequest
import com.renvozo.library.mtsub.core.config.MTSubConstants
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.mtsubown.flow.OwnFlowRequest
import com.renvozo.mtsubown.flow.PayHandler
import com.renvozo.mtsubown.flow.ProgressCheckHandler

/**
 * The own (non Google Play) platform: orders are created on the subscription server and paid
 * through the pay SDK (WeChat/Alipay); products, rights and order state come from the server.
 */
class MTOwnSubLogic : MTSubPlatform {

    private var context: Context? = null
    private var payDialogCallback: MTSub.PayDialogCallback? = null
    private var appId = 0L

    /**
     * Case-insensitive; any other platform name is not supported.
     */
    override fun isPlatformSupported(pActivity: Context, pPlatform: String): Boolean =
        pPlatform.equals("wechat", true) || pPlatform.equals("alipay", true)

    /**
     * Keeps the application context rather than the given one, so the platform holds no activity.
     */
    override fun initPlatform(pContext: Context, pEnvironment: MTSubAppOptions.ApiEnvironment) {
        context = pContext.applicationContext
        SSLog.d("MTOwnSubLogic", "init $pEnvironment")
    }

    /**
     * Replaces any earlier callback; later pay calls show and dismiss their dialog through this
     * one.
     */
    override fun setPayDialogCallback(pCallback: MTSub.PayDialogCallback) {
        payDialogCallback = pCallback
    }

    override fun setAppId(pUserId: Long) {
        appId = pUserId
    }

    override fun requestTransactionId(params: GetTransactionIdReqData, pCallback: MTSub.RequestCallback<CommonData>) {
        // Asks the server for a transaction ID with a GET and parses the answer as CommonData.
        GetTransactionIdRequest(params).requestGet(pCallback, CommonData::class.java)
    }

    override fun startPay(
        pActivity: FragmentActivity,
        pUserId: Long,
        params: TransactionCreateReqData,
        pCallback: MTSub.RequestCallback<PayInfoData>,
        pPlatform: MTSubConstants.OwnPayPlatform?,
        pAbCodes: Map<String, String>
    ) {
        // Shown before the flow starts. Each listener path dismisses it before the caller hears
        // the result.
        showLoading(pActivity)
        // Only PayHandler is chained, so nothing is polled. The request's finished flag lets at
        // most one outcome through to this listener.
        OwnFlowRequest(pActivity, pUserId, params, pPlatform, pAbCodes, listOf(PayHandler()),
            object : OwnFlowRequest.Listener {
                override fun onSucceed(request: OwnFlowRequest, payInfo: PayInfoData) {
                    dismissLoading(pActivity)
                    pCallback.onSuccess(payInfo)
                }

                override fun onFail(request: OwnFlowRequest, error: ErrorData) {
                    dismissLoading(pActivity)
                    pCallback.onFailure(error)
                }
            }).start()
    }

    override fun queryPayUrl(pTransactionId: Long, pCallback: MTSub.RequestCallback<String>) {
        // Always fails, because this platform has no pay URL to give.
        pCallback.onFailure(ErrorData("10004", "no pay url on the own platform"))
    }

    override fun startPayAndCheckProgress(
        pActivity: FragmentActivity,
        pUserId: Long,
        params: TransactionCreateReqData,
        pPollingMaxTime: Int,
        pCallback: MTSub.RequestCallback<ProgressCheckData>,
        pPlatform: MTSubConstants.OwnPayPlatform?,
        pAbCodes: Map<String, String>
    ) {
        showLoading(pActivity)
        OwnFlowRequest(
            pActivity, pUserId, params, pPlatform, pAbCodes,
            listOf(PayHandler(), ProgressCheckHandler(pPollingMaxTime.coerceAtLeast(1))),
            object : OwnFlowRequest.Listener {
                override fun onSucceed(request: OwnFlowRequest, payInfo: PayInfoData) {
                    dismissLoading(pActivity)
                    // Reached when the chain ends with succeed rather than succeedProgress. The
                    // result is built from the request's transaction type and ID, and an ID that
                    // isn't numeric becomes 0.
                    pCallback.onSuccess(ProgressCheckData(request.transactionType(), payInfo.transactionId.toLongOrNull() ?: 0L, 0, 0, 1))
                }

                // The path taken when the server reports the transaction paid.
                override fun onProgress(request: OwnFlowRequest, progress: ProgressCheckData) {
                    dismissLoading(pActivity)
                    pCallback.onSuccess(progress)
                }

                // Covers failures from both steps: an error from pay, or from polling either an
                // error answer or a transaction still unpaid after the last check.
                override fun onFail(request: OwnFlowRequest, error: ErrorData) {
                    dismissLoading(pActivity)
                    pCallback.onFailure(error)
                }
            }).start()
    }

    /**
     * Only the dialog callback is dropped; showLoading and dismissLoading then do nothing.
     */
    override fun releaseResources() {
        payDialogCallback = null
    }

    override fun requestEntranceProductsByBizCode(
        params: EntranceProductByBizCodeReqData,
        pCallback: MTSub.RequestCallback<ProductListsData>
    ) {
        EntranceProductsByBizCodeRequest(params).requestGet(pCallback, ProductListsData::class.java)
    }

    override fun requestRightsList(params: RightsListReqData, pCallback: MTSub.RequestCallback<RightsListData>) {
        RightsListRequest(params).requestGet(pCallback, RightsListData::class.java)
    }

    override fun requestGoogleAccountCountry(
        pAccount: String,
        pForceQuery: Boolean,
        pCallback: MTSub.GoogleAccountCountryCallback
    ) {
        // No Google account on the own platform.
        pCallback.onResult(null)
    }

    /**
     * Looks the key up with the same order-status request that requestOrderStatus uses.
     */
    override fun requestCommonData(pKey: String, pCallback: MTSub.RequestCallback<CommonData>) {
        OrderStatusRequest(pKey).requestGet(pCallback, CommonData::class.java)
    }

    override fun requestOrderStatus(orderId: String, pCallback: MTSub.RequestCallback<CommonData>) {
        OrderStatusRequest(orderId).requestGet(pCallback, CommonData::class.java)
    }

    override fun requestOrderIdByGid(pUserId: Long, pCallback: MTSub.RequestCallback<String>) {
        // The result is parsed as a plain String.
        OrderIdByGidRequest(pUserId).requestGet(pCallback, String::class.java)
    }

    override fun consumeProduct(pContext: Context, skuId: String) {
        // Own-platform purchases are consumed by the server on delivery.
    }

    /**
     * Both are no-ops when no dialog callback is set.
     */
    private fun showLoading(activity: FragmentActivity) = payDialogCallback?.showPayDialog(activity)

    private fun dismissLoading(activity: FragmentActivity) = payDialogCallback?.dismissPayDialog(activity)
}
