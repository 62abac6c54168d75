/*
 * Declares the operations a payment platform implementation exposes. These cover checking whether
 * a named platform is supported, initialising against an API environment, payment flows, and a set
 * of lookups for products, rights, orders and account country. Most operations take a request bean
 * or an id and deliver their result through an MTSub.RequestCallback typed by the expected
 * response bean, so callers receive results in the callback rather than as return values. Only the
 * two payment entry points need a FragmentActivity; the lookups need only ids or request data.
 */
package com.renvozo.library.mtsub.core

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsub.bean.CommonData
import com.renvozo.library.mtsub.bean.EntranceProductByBizCodeReqData
import com.renvozo.library.mtsub.bean.GetTransactionIdReqData
import com.renvozo.library.mtsub.bean.PayInfoData
import com.renvozo.library.mtsub.bean.ProductListsData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.RightsListData
import com.renvozo.library.mtsub.bean.RightsListReqData
import com.renvozo.library.mtsub.bean.TransactionCreateReqData
import com.renvozo.library.mtsub.core.config.MTSubConstants

interface MTSubPlatform {

    fun isPlatformSupported(pActivity: Context, pPlatform: String): Boolean

    fun initPlatform(pContext: Context, pEnvironment: MTSubAppOptions.ApiEnvironment)

    fun setPayDialogCallback(pCallback: MTSub.PayDialogCallback)

    fun setAppId(pUserId: Long)

    fun requestTransactionId(params: GetTransactionIdReqData, pCallback: MTSub.RequestCallback<CommonData>)

    /**
     * The result arrives through pCallback as PayInfoData; pPlatform may be null, and pAbCodes
     * carries string-keyed A/B codes alongside the order parameters.
     */
    fun startPay(
        pActivity: FragmentActivity,
        pUserId: Long,
        params: TransactionCreateReqData,
        pCallback: MTSub.RequestCallback<PayInfoData>,
        pPlatform: MTSubConstants.OwnPayPlatform?,
        pAbCodes: Map<String, String>
    )

    fun queryPayUrl(pTransactionId: Long, pCallback: MTSub.RequestCallback<String>)

    /**
     * Takes the same inputs as startPay plus pPollingMaxTime, but its callback receives
     * ProgressCheckData instead of PayInfoData.
     */
    fun startPayAndCheckProgress(
        pActivity: FragmentActivity,
        pUserId: Long,
        params: TransactionCreateReqData,
        pPollingMaxTime: Int,
        pCallback: MTSub.RequestCallback<ProgressCheckData>,
        pPlatform: MTSubConstants.OwnPayPlatform?,
        pAbCodes: Map<String, String>
    )

    fun releaseResources()

    fun requestEntranceProductsByBizCode(params: EntranceProductByBizCodeReqData, pCallback: MTSub.RequestCallback<ProductListsData>)

    fun requestRightsList(params: RightsListReqData, pCallback: MTSub.RequestCallback<RightsListData>)

    fun requestGoogleAccountCountry(
        pAccount: String,
        pForceQuery: Boolean,
        pCallback: MTSub.GoogleAccountCountryCallback
    )

    fun requestCommonData(pKey: String, pCallback: MTSub.RequestCallback<CommonData>)

    fun requestOrderStatus(orderId: String, pCallback: MTSub.RequestCallback<CommonData>)

    fun requestOrderIdByGid(pUserId: Long, pCallback: MTSub.RequestCallback<String>)

    fun consumeProduct(pContext: Context, skuId: String)
}
