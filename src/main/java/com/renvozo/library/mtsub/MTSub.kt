/*
 * Each server call is a one-line forward to an MTSubLogic method with the same request and
 * callback, so this object holds no state besides the pay loading callback. The setters write
 * shared runtime values: the token and privacy flag go into the RequestOptions that RuntimeInfo
 * keeps, and gid, iabProductId and language go straight into RuntimeInfo. SubRequest.getBaseParams
 * reads the token, gid and language each time it builds parameters, so a change applies to
 * requests whose parameters are built after it.
 */
package com.renvozo.library.mtsub

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.bean.*
import com.renvozo.library.mtsub.core.MTSubLogic
import com.renvozo.library.mtsub.core.api.SubRequest
import com.renvozo.library.mtsub.core.config.MTSubConstants
import com.renvozo.library.mtsub.core.config.RuntimeInfo

/**
 * The subscription SDK's public face: start, the user's token and gid, and the server calls
 * (products, VIP state, rights, contracts, redeem codes, payment), each answered on a
 * [RequestCallback] on the main thread.
 */
object MTSub {

    interface RequestCallback<T> {
        /**
         * Both success entry points are open. The default onSuccess hands the result to
         * onRequestSuccess, which does nothing by default, so an implementation may override
         * either one. An implementation that overrides onSuccess stops onRequestSuccess from being
         * called unless it calls it itself.
         */
        fun onSuccess(requestBody: T) = onRequestSuccess(requestBody)
        /**
         * Failure follows the same chain: onFailure defaults to onRequestFailure, which defaults
         * to nothing.
         */
        fun onFailure(error: ErrorData) = onRequestFailure(error)

        // The same answers under the windows' other names.
        fun onRequestSuccess(requestBody: T) {}
        fun onRequestFailure(error: ErrorData) {}
    }

    /** Shown while the pay SDK works, dismissed when it is done. */
    interface PayDialogCallback {
        fun showPayDialog(context: Context)
        fun dismissPayDialog(context: Context)
    }

    interface AgencyRequestCallback {
        fun onResult(data: AgentData)
    }

    interface GoogleAccountCountryCallback {
        fun onResult(countryCode: String?)
    }

    /**
     * Kept here so closePayDialog can reach the registered callback; null until
     * setCustomLoadingCallback gives one.
     */
    private var loadingCallback: PayDialogCallback? = null

    @JvmStatic
    fun init(context: Context, channel: MTSubAppOptions.Channel, options: MTSubAppOptions) {
        MTSubLogic.init(context, channel, options)
    }

    @JvmStatic
    fun setUserIdAccessToken(accessToken: String?) {
        // A null or empty token makes getBaseParams leave access_token out of every later request.
        SubRequest.getRequestOptions().accessToken = accessToken
    }

    @JvmStatic
    fun setPrivacyControl(enabled: Boolean) {
        SubRequest.getRequestOptions().privacyControl = enabled
    }

    @JvmStatic
    fun setGid(gid: String) {
        // Read by getBaseParams for every request's gid parameter, and by OrderIdByGidRequest.
        RuntimeInfo.gid = gid
    }

    @JvmStatic
    fun setIabConfig(iabProductId: String, enabled: Boolean) {
        // Disabling stores an empty product id rather than keeping the old one; for example,
        // ("vip_1", false) leaves RuntimeInfo.iabProductId as "".
        RuntimeInfo.iabProductId = if (enabled) iabProductId else ""
    }

    @JvmStatic
    fun setExpectedLanguage(language: String?) {
        // Null becomes empty, and an empty value makes getBaseParams fall back to the language in
        // the request options.
        RuntimeInfo.expectedLanguage = language ?: ""
    }

    @JvmStatic
    fun setCustomLoadingCallback(callback: PayDialogCallback?) {
        loadingCallback = callback
        // A null callback only clears the field; MTSubLogic is called just for a non-null one.
        callback?.let { MTSubLogic.registerPayDialogCallback(it) }
    }

    /** Dismisses the loading the pay flow shows, if one is registered. */
    @JvmStatic
    fun closePayDialog() {
        // Without a runtime context nothing is dismissed, even if a callback is registered.
        val context = RuntimeInfo.getContext() ?: return
        loadingCallback?.dismissPayDialog(context)
    }

    @JvmStatic
    fun getVipInfo(request: VipInfoReqData, callback: RequestCallback<VipInfoData>) =
        MTSubLogic.getVipInfo(request, callback)

    @JvmStatic
    fun getProductList(request: ProductListReqData, callback: RequestCallback<ProductListData>) =
        MTSubLogic.getProductList(request, callback)

    @JvmStatic
    fun getEntranceProduct(request: EntranceProductReqData, callback: RequestCallback<ProductListData>) =
        MTSubLogic.getEntranceProduct(request, callback)

    @JvmStatic
    fun getEntranceProductsByBizCode(request: EntranceProductByBizCodeReqData, callback: RequestCallback<ProductListsData>) =
        MTSubLogic.getEntranceProductsByBizCode(request, callback)

    @JvmStatic
    fun getRightsList(request: RightsListReqData, callback: RequestCallback<RightsListData>) =
        MTSubLogic.getRightsList(request, callback)

    @JvmStatic
    fun getValidContract(request: GetValidContractReqData, callback: RequestCallback<GetValidContractData>) =
        MTSubLogic.getValidContract(request, callback)

    @JvmStatic
    fun getValidContractByGroup(request: GetValidContractByGroupReqData, callback: RequestCallback<GetValidContractData>) =
        MTSubLogic.getValidContractByGroup(request, callback)

    @JvmStatic
    fun unSign(contractId: String, callback: RequestCallback<CommonData>) = MTSubLogic.unSign(contractId, callback)

    @JvmStatic
    fun getBannerData(request: GetBannerDataReqData, callback: RequestCallback<GetBannerData>) =
        MTSubLogic.getBannerData(request, callback)

    @JvmStatic
    fun getEntranceBannerListByGroup(request: EntranceBannerListByGroupReqData, callback: RequestCallback<BannersData>) =
        MTSubLogic.getEntranceBannerListByGroup(request, callback)

    @JvmStatic
    fun getEntranceCategoryListByGroup(request: EntranceCategoryListByGroupReqData, callback: RequestCallback<CategoriesData>) =
        MTSubLogic.getEntranceCategoryListByGroup(request, callback)

    @JvmStatic
    fun useRedeemCode(request: UseRedeemCodeReqData, callback: RequestCallback<UseRedeemCodeData>) =
        MTSubLogic.useRedeemCode(request, callback)

    /**
     * The public name progressCheck maps to MTSubLogic.checkProgress.
     */
    @JvmStatic
    fun progressCheck(request: ProgressCheckReqData, callback: RequestCallback<ProgressCheckData>) =
        MTSubLogic.checkProgress(request, callback)

    @JvmStatic
    fun getPopupConfig(request: PopupConfigReqData, callback: RequestCallback<PopupConfigData>) =
        MTSubLogic.getPopupConfig(request, callback)

    /**
     * The arguments are reordered on the way, because MTSubLogic.pay takes the callback before
     * accountId.
     */
    @JvmStatic
    fun pay(
        activity: FragmentActivity,
        request: TransactionCreateReqData,
        accountId: Long,
        callback: RequestCallback<PayInfoData>,
        ownPayPlatform: MTSubConstants.OwnPayPlatform?,
        staticsParams: Map<String, String>
    ) = MTSubLogic.pay(activity, request, callback, accountId, ownPayPlatform, staticsParams)

    /**
     * Forwards to MTSubLogic.checkPayProgress with a fixed 0 as its third argument, ahead of the
     * callback and accountId.
     */
    @JvmStatic
    fun payAndCheckProgress(
        activity: FragmentActivity,
        request: TransactionCreateReqData,
        accountId: Long,
        callback: RequestCallback<ProgressCheckData>,
        ownPayPlatform: MTSubConstants.OwnPayPlatform?,
        staticsParams: Map<String, String>
    ) = MTSubLogic.checkPayProgress(activity, request, 0, callback, accountId, ownPayPlatform, staticsParams)

    @JvmStatic
    fun getVirtualCurrencyBalance(appId: Long, callback: RequestCallback<VirtualCurrencyBalanceData>) =
        MTSubLogic.getVirtualCurrencyBalance(appId, callback)

    @JvmStatic
    fun getEntranceProductsByFunction(
        appId: Long, functionCode: String, count: Int,
        callback: RequestCallback<GetEntranceProductsByFunctionData>
    ) = MTSubLogic.getEntranceProductsByFunction(appId, functionCode, count, callback)

    /**
     * The MTSubLogic names differ here: checkFunctionUser, and consumeFunction below.
     */
    @JvmStatic
    fun functionUserCheck(appId: Long, functionCode: String, count: Int, callback: RequestCallback<ConsumeData>) =
        MTSubLogic.checkFunctionUser(appId, functionCode, count, callback)

    @JvmStatic
    fun functionUserConsume(
        appId: Long, functionCode: String, count: Int, messageId: String,
        callback: RequestCallback<ConsumeData>
    ) = MTSubLogic.consumeFunction(appId, functionCode, count, messageId, callback)

    @JvmStatic
    fun getMDBalance(appId: Long, callback: RequestCallback<MDBalanceData>) = MTSubLogic.getMDBalance(appId, callback)
}
