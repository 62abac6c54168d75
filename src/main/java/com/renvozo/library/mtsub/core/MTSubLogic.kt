/*
 * Routes the library's subscription, payment, entitlement, redeem-code and config calls. Most
 * methods build a request object from the api package and call its requestGet or requestPost with
 * the expected response class. Payment, rights-list, order and store-account calls are instead
 * handed to an MTSubPlatform implementation. init must run first: it fills RuntimeInfo and
 * SubRequest, creates one platform (DEFAULT or GOOGLE) or both (ALL), starts a background
 * redeem-prefix refresh and registers a GidReceiver. Under ALL, currentPlatform is shared mutable
 * state that selectPlatformForChannel repoints by platform code (1 own, 3 Google Play), so calls
 * that do not select reuse whatever was chosen last.
 */
package com.renvozo.library.mtsub.core

import android.content.Context
import android.content.IntentFilter

import androidx.annotation.RestrictTo
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.renvozo.library.mtsub.MTSub.AgencyRequestCallback
import com.renvozo.library.mtsub.MTSub.GoogleAccountCountryCallback
import com.renvozo.library.mtsub.MTSub.PayDialogCallback
import com.renvozo.library.mtsub.MTSub.RequestCallback
import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsub.bean.AccountBalanceData
import com.renvozo.library.mtsub.bean.BannersData
import com.renvozo.library.mtsub.bean.CategoriesData
import com.renvozo.library.mtsub.bean.CertifiedStudentData
import com.renvozo.library.mtsub.bean.CertifiedStudentReqData
import com.renvozo.library.mtsub.bean.CheckStudentData
import com.renvozo.library.mtsub.bean.CheckStudentReqData
import com.renvozo.library.mtsub.bean.CommandRequestData
import com.renvozo.library.mtsub.bean.CommonData
import com.renvozo.library.mtsub.bean.ConsumeData
import com.renvozo.library.mtsub.bean.EntranceBannerListByGroupReqData
import com.renvozo.library.mtsub.bean.EntranceCategoryListByGroupReqData
import com.renvozo.library.mtsub.bean.EntranceListData
import com.renvozo.library.mtsub.bean.EntranceProductByBizCodeReqData
import com.renvozo.library.mtsub.bean.EntranceProductReqData
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.GetBannerData
import com.renvozo.library.mtsub.bean.GetBannerDataReqData
import com.renvozo.library.mtsub.bean.GetConfigAllData
import com.renvozo.library.mtsub.bean.GetEntranceProductsByFunctionData
import com.renvozo.library.mtsub.bean.GetFunctionStrategyFreeData
import com.renvozo.library.mtsub.bean.GetRedeemPrefixData
import com.renvozo.library.mtsub.bean.GetTransactionIdReqData
import com.renvozo.library.mtsub.bean.GetValidContractByGroupReqData
import com.renvozo.library.mtsub.bean.GetValidContractData
import com.renvozo.library.mtsub.bean.GetValidContractReqData
import com.renvozo.library.mtsub.bean.MDBalanceData
import com.renvozo.library.mtsub.bean.MDConsumeData
import com.renvozo.library.mtsub.bean.MDMaterialData
import com.renvozo.library.mtsub.bean.MDMaterialReqData
import com.renvozo.library.mtsub.bean.MDPayReqData
import com.renvozo.library.mtsub.bean.MDPayResultData
import com.renvozo.library.mtsub.bean.MDReChargeData
import com.renvozo.library.mtsub.bean.MYConsumeData
import com.renvozo.library.mtsub.bean.MYPayReqData
import com.renvozo.library.mtsub.bean.PayInfoData
import com.renvozo.library.mtsub.bean.PermissionCheckData
import com.renvozo.library.mtsub.bean.PermissionCheckReqData
import com.renvozo.library.mtsub.bean.PopupConfigData
import com.renvozo.library.mtsub.bean.PopupConfigReqData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.ProductListReqData
import com.renvozo.library.mtsub.bean.ProductListsData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.ProgressCheckReqData
import com.renvozo.library.mtsub.bean.QueryProductByIdsData
import com.renvozo.library.mtsub.bean.RenewLevelData
import com.renvozo.library.mtsub.bean.RenewLevelReqData
import com.renvozo.library.mtsub.bean.RightsInfoReqData
import com.renvozo.library.mtsub.bean.RightsListData
import com.renvozo.library.mtsub.bean.RightsListReqData
import com.renvozo.library.mtsub.bean.TransactionCreateReqData
import com.renvozo.library.mtsub.bean.UseRedeemCodeData
import com.renvozo.library.mtsub.bean.UseRedeemCodeReqData
import com.renvozo.library.mtsub.bean.UserContractData
import com.renvozo.library.mtsub.bean.UserContractReqData
import com.renvozo.library.mtsub.bean.UserRightsInfoData
import com.renvozo.library.mtsub.bean.VipInfoByEntranceData
import com.renvozo.library.mtsub.bean.VipInfoByEntranceReqData
import com.renvozo.library.mtsub.bean.VipInfoByGroupReqData
import com.renvozo.library.mtsub.bean.VipInfoData
import com.renvozo.library.mtsub.bean.VipInfoReqData
import com.renvozo.library.mtsub.bean.VirtualCurrencyBalanceData
import com.renvozo.library.mtsub.bean.VirtualCurrencySettlementData
import com.renvozo.library.mtsub.core.api.CertifiedStudentRequest
import com.renvozo.library.mtsub.core.api.CheckStudentRequest
import com.renvozo.library.mtsub.core.api.CommandRequest
import com.renvozo.library.mtsub.core.api.EntranceByBizCodeRequest
import com.renvozo.library.mtsub.core.api.EntranceListRequest
import com.renvozo.library.mtsub.core.api.FunctionUserCheckRequest
import com.renvozo.library.mtsub.core.api.FunctionUserConsumeRequest
import com.renvozo.library.mtsub.core.api.GetBannerDataRequest
import com.renvozo.library.mtsub.core.api.GetConfigAllRequest
import com.renvozo.library.mtsub.core.api.GetConfigAllRequest.GetConfigAllRequestCallback
import com.renvozo.library.mtsub.core.api.GetEntranceBannerListByGroupRequest
import com.renvozo.library.mtsub.core.api.GetEntranceCategoryListByGroupRequest
import com.renvozo.library.mtsub.core.api.GetEntranceProductsByFunctionRequest
import com.renvozo.library.mtsub.core.api.GetFunctionStrategyFreeRequest
import com.renvozo.library.mtsub.core.api.GetMDBalanceRequest
import com.renvozo.library.mtsub.core.api.GetMDConsumeRequest
import com.renvozo.library.mtsub.core.api.GetMDEntranceRequest
import com.renvozo.library.mtsub.core.api.GetMDMaterialRequest
import com.renvozo.library.mtsub.core.api.GetMDReChargeRequest
import com.renvozo.library.mtsub.core.api.GetMYConsumeRequest
import com.renvozo.library.mtsub.core.api.GetMYMaterialRequest
import com.renvozo.library.mtsub.core.api.GetMYReChargeRequest
import com.renvozo.library.mtsub.core.api.GetRedeemPrefixRequest
import com.renvozo.library.mtsub.core.api.GetVCBalanceRequest
import com.renvozo.library.mtsub.core.api.GetVCSettlementRequest
import com.renvozo.library.mtsub.core.api.GetValidContractByGroupRequest
import com.renvozo.library.mtsub.core.api.GetValidContractRequest
import com.renvozo.library.mtsub.core.api.ListByIdsRequest
import com.renvozo.library.mtsub.core.api.MDPayBySCartRequest
import com.renvozo.library.mtsub.core.api.PermissionCheckRequest
import com.renvozo.library.mtsub.core.api.PopupConfigRequest
import com.renvozo.library.mtsub.core.api.ProEntranceRequest
import com.renvozo.library.mtsub.core.api.ProductListRequest
import com.renvozo.library.mtsub.core.api.ProgressCheckRequest
import com.renvozo.library.mtsub.core.api.QueryAccountBalanceRequest
import com.renvozo.library.mtsub.core.api.RelieveContractRequest
import com.renvozo.library.mtsub.core.api.RenewLevelRequest
import com.renvozo.library.mtsub.core.api.RightsInfoRequest
import com.renvozo.library.mtsub.core.api.SubRequest
import com.renvozo.library.mtsub.core.api.UnSignRequest
import com.renvozo.library.mtsub.core.api.UseRedeemCodeRequest
import com.renvozo.library.mtsub.core.api.UserContractRequest
import com.renvozo.library.mtsub.core.api.VipInfoByEntranceRequest
import com.renvozo.library.mtsub.core.api.VipInfoByGroupRequest
import com.renvozo.library.mtsub.core.api.VipInfoRequest
import com.renvozo.library.mtsub.core.config.MTSubConstants.OwnPayPlatform
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsub.core.exception.UndefinedChannelException
import com.renvozo.library.mtsub.core.gson.GsonUtils
import com.renvozo.library.mtsub.core.io.subscriptionScope
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsub.core.utils.EnvUtils
import com.renvozo.library.mtsub.core.utils.SPUtils
import com.renvozo.mtsubown.MTOwnSubLogic

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 核心业务逻辑类，负责 mtsub 核心 API业务逻辑的封装，并代理各渠道实现类
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
object MTSubLogic {

    /**
     * Set only under Channel.ALL, together with googlePlayPlatform; under DEFAULT or GOOGLE both
     * stay null and currentPlatform is assigned directly in init.
     */
    private var ownPlatform: MTSubPlatform? = null
    /**
     * Holds the instance loaded by reflection from MTGPlaySubLogic when the channel is ALL;
     * selectPlatformForChannel copies it into currentPlatform for platform code 3.
     */
    private var googlePlayPlatform: MTSubPlatform? = null
    /**
     * Target of every delegating call through a safe call, so while it is null (before init, or
     * under ALL before any selection with 1 or 3) those calls do nothing and no callback fires.
     */
    private var currentPlatform: MTSubPlatform? = null

    /**
     * 定义接入渠道，init 时由应用层传递
     */
    private var channel = MTSubAppOptions.Channel.DEFAULT

    /**
     * API 环境
     */
    private var apiEnvironment = MTSubAppOptions.ApiEnvironment.ONLINE

    @Throws(
        UndefinedChannelException::class,
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class
    )
    fun init(context: Context, channel: MTSubAppOptions.Channel, options: MTSubAppOptions) {
        // The application context is stored rather than the given one, so RuntimeInfo does not
        // hold on to an Activity passed in by the caller.
        RuntimeInfo.setContext(context.applicationContext)
        // Only GOOGLE sets this flag; ALL leaves it false even though it also creates the Google
        // Play implementation.
        RuntimeInfo.setGooglePlay(channel == MTSubAppOptions.Channel.GOOGLE)
        RuntimeInfo.setApiEnvironment(options.apiEnvironment())
        RuntimeInfo.setRequestOptions(options.requestOptions())
        // Kept for getUserContract, selectPlatformForChannel and getChannel; the default DEFAULT
        // applies to any call made before init.
        this.channel = channel

        // The HTTP config and request options are set before any platform is created, so requests
        // made during initPlatform already use them.
        SubRequest.setHttpConfig(options.httpConfig())
        SubRequest.setRequestOptions(options.requestOptions())

        try {
            // For ALL, currentPlatform is not assigned here; it stays null until a call selects
            // platform 1 or 3.
            when (channel) {
                MTSubAppOptions.Channel.DEFAULT -> {
                    // Both DEFAULT and ALL instantiate MTOwnSubLogic directly by class reference,
                    // while the Google Play class is resolved only by name.
                    this.currentPlatform = MTOwnSubLogic::class.java.newInstance() as MTSubPlatform
                    currentPlatform?.initPlatform(context, options.apiEnvironment())
                }
                MTSubAppOptions.Channel.GOOGLE -> {
                    this.currentPlatform = Class.forName("com.renvozo.mtgplaysub.MTGPlaySubLogic").newInstance() as MTSubPlatform
                    currentPlatform?.initPlatform(context, options.apiEnvironment())
                }
                MTSubAppOptions.Channel.ALL -> {
                    this.ownPlatform = MTOwnSubLogic::class.java.newInstance() as MTSubPlatform
                    this.ownPlatform?.initPlatform(context, options.apiEnvironment())
                    this.googlePlayPlatform = Class.forName("com.renvozo.mtgplaysub.MTGPlaySubLogic").newInstance() as MTSubPlatform
                    this.googlePlayPlatform?.initPlatform(context, options.apiEnvironment())
                }
                else -> {
                }
            }
        } catch (e: NullPointerException) {
            // Only a NullPointerException is converted; ClassNotFoundException and the other
            // reflective exceptions propagate unchanged to the caller of init.
            throw UndefinedChannelException("")
        }

        // Runs in the library's subscription scope, so init returns without waiting for the cache
        // load, the delay or the fetch.
        subscriptionScope().launch {
            // A cached prefix JSON is restored into RuntimeInfo before the delay, so a value from
            // an earlier run is available without waiting for the network; an empty stored string
            // skips deserialization.
            if (SPUtils.getRedeemPrefixData(context).isNotEmpty()) {
                RuntimeInfo.setRedeemPrefixData(
                    GsonUtils.fromJson(SPUtils.getRedeemPrefixData(context), GetRedeemPrefixData::class.java)
                )
            }

            // Holds off the network check below for 5000 ms, which is 5 seconds after init started
            // this coroutine.
            delay(5000)

            // Both conditions must hold; when the prefetch option is off, only the cached copy
            // restored above is used.
            if (EnvUtils.checkEnv() && options.prefetchRedeemPrefix()) {
                // The appId from the options is what gets passed as the uid parameter of the
                // fetch.
                fetchRedeemPrefixIfStale(options.appId())
            }
        }

        // Listens inside the process only, through LocalBroadcastManager, for the
        // T_GID_INFO_CHANGED_EVENT action.
        val gidChangeReceiver = GidReceiver()
        val intentFilter = IntentFilter("T_GID_INFO_CHANGED_EVENT")
        LocalBroadcastManager.getInstance(context).registerReceiver(gidChangeReceiver, intentFilter)
    }

    /**
     * Starts a purchase on the platform picked by request.platform, passing along the account id,
     * the optional own pay platform and the statistics map unchanged.
     */
    fun pay(
        activity: FragmentActivity,
        request: TransactionCreateReqData,
        callback: RequestCallback<PayInfoData>,
        accountId: Long,
        ownPayPlatform: OwnPayPlatform?,
        staticsParams: Map<String, String>
    ) {
        // Under ALL, code 1 or 3 repoints currentPlatform first; under DEFAULT or GOOGLE the code
        // is ignored and the platform created by init is used.
        selectPlatformForChannel(request.platform)
        currentPlatform?.startPay(activity, accountId, request, callback, ownPayPlatform, staticsParams)
    }

    /**
     *
     * @param request TransactionCreateReqData
     * @param delaySecond Int 延迟秒数
     * @param callback RequestCallback<ProgressCheckData>
     */
    fun checkPayProgress(
        activity: FragmentActivity,
        request: TransactionCreateReqData,
        delaySecond: Int,
        callback: RequestCallback<ProgressCheckData>,
        accountId: Long,
        ownPayPlatform: OwnPayPlatform?,
        staticsParams: Map<String, String>
    ) {
        // Same selection as pay; the platform then runs the payment and the progress check,
        // receiving delaySecond unchanged.
        selectPlatformForChannel(request.platform)
        currentPlatform?.startPayAndCheckProgress(
            activity,
            accountId,
            request,
            delaySecond,
            callback,
            ownPayPlatform,
            staticsParams
        )
    }

    fun getPopupConfig(request: PopupConfigReqData, callback: RequestCallback<PopupConfigData>) {
        // Not routed through a platform, so it behaves the same for every channel.
        PopupConfigRequest(request).requestGet(
            callback, PopupConfigData::class.java
        )
    }

    /**
     * 设置收银台交互监听
     */
    fun registerPayDialogCallback(payDialogCallback: PayDialogCallback) {
        // Goes only to the platform current at this moment; under ALL a later switch to the other
        // platform does not carry this callback across.
        currentPlatform?.setPayDialogCallback(payDialogCallback)
    }

    /**
     * Fetches products with the request built for the channel derived from request.platform, not
     * for the channel given to init.
     */
    fun getProductList(request: ProductListReqData, callback: RequestCallback<ProductListData>) {
        // Besides returning the channel, this also repoints currentPlatform under ALL. Example:
        // with DEFAULT configured and platform 3, currentPlatform stays the own implementation,
        // yet the request is built with GOOGLE.
        val channel = resolveChannel(request.platform)
        // The app id is handed to the selected platform before the request is sent.
        currentPlatform?.setAppId(request.app_id)
        ProductListRequest(request, channel).requestGet(
            callback, ProductListData::class.java
        )
    }

    /**
     * 查询订阅状态信息
     * @param request VipInfoReqData
     * @param callback RequestCallback<VipInfoData>
     */
    fun getVipInfo(request: VipInfoReqData, callback: RequestCallback<VipInfoData>) {
        // Plain GET with no platform selection; the response is parsed into VipInfoData.
        VipInfoRequest(request).requestGet(
            callback, VipInfoData::class.java
        )
    }

    fun getVipInfoByEntrance(
        request: VipInfoByEntranceReqData,
        callback: RequestCallback<VipInfoByEntranceData>
    ) {
        VipInfoByEntranceRequest(request).requestGet(
            callback, VipInfoByEntranceData::class.java
        )
    }

    /**
     * 根据 gid 等条件 查询该用户是否SVIP 及下级会员等级信息
     * @param request VipInfoByGroupReqData
     * @param callback RequestCallback<VipInfoData>
     */
    fun getVipInfoByGroup(request: VipInfoByGroupReqData, callback: RequestCallback<VipInfoData>) {
        VipInfoByGroupRequest(request).requestGet(
            callback, VipInfoData::class.java
        )
    }

    /**
     * 获取特定商品订阅的权益
     * @param request RightsInfoReqData
     * @param callback RequestCallback<UserRightsInfoData>
     */
    fun getUserRightsInfo(
        request: RightsInfoReqData,
        callback: RequestCallback<UserRightsInfoData>
    ) {
        RightsInfoRequest(request).requestGet(
            callback, UserRightsInfoData::class.java
        )
    }

    /**
     * 获取权益信息
     * @param request RightsListReqData
     * @param callback RequestCallback<RightsListData>
     */
    fun getRightsList(request: RightsListReqData, callback: RequestCallback<RightsListData>) {
        // Rights list is delegated, so the platform chosen by request.platform builds the request
        // itself.
        selectPlatformForChannel(request.platform)
        currentPlatform?.requestRightsList(request, callback)
    }

    /**
     * 查询订阅到期状态
     * @param request PermissionCheckReqData
     * @param callback RequestCallback<PermissionCheckData>
     */
    fun checkPermission(
        request: PermissionCheckReqData,
        callback: RequestCallback<PermissionCheckData>
    ) {
        // Plain GET with no platform involvement; the result is parsed into PermissionCheckData.
        PermissionCheckRequest(request).requestGet(
            callback, PermissionCheckData::class.java
        )
    }

    /**
     * 查询订单支付状态
     * @param request ProgressCheckReqData
     * @param callback RequestCallback<ProgressCheckData>
     */
    fun checkProgress(request: ProgressCheckReqData, callback: RequestCallback<ProgressCheckData>) {
        ProgressCheckRequest(request).requestGet(
            callback, ProgressCheckData::class.java
        )
    }

    /**
     * 获取这个用户的历史订阅关系
     * @param userContractReqData UserContractReqData
     * @param callback RequestCallback<UserContractData>
     */
    fun getUserContract(
        userContractReqData: UserContractReqData,
        callback: RequestCallback<UserContractData>
    ) {
        // Only the configured channel is checked: under GOOGLE the caller's platform value is
        // overwritten with 3 on the passed object itself, while under ALL and DEFAULT the caller's
        // value is kept.
        if (channel == MTSubAppOptions.Channel.GOOGLE) {
            userContractReqData.platform = 3
        }
        UserContractRequest(userContractReqData).requestGet(
            callback, UserContractData::class.java
        )
    }

    /**
     * 查询余额
     * @param callback RequestCallback<AccountBalanceData>
     */
    fun getAccountBalance(callback: RequestCallback<AccountBalanceData>) {
        // Takes no parameters; the request object supplies its own inputs.
        QueryAccountBalanceRequest().requestGet(
            callback, AccountBalanceData::class.java
        )
    }

    /**
     * 查询商品列表详情
     * @param request QueryProductByIdsData
     * @param callback RequestCallback<ProductListData>
     */
    fun getProductListByIds(
        request: QueryProductByIdsData,
        callback: RequestCallback<ProductListData>
    ) {
        ListByIdsRequest(request).requestGet(
            callback, ProductListData::class.java
        )
    }

    /**
     * 获取虚拟货币余额
     * @param uid Long
     * @param callback RequestCallback<VirtualCurrencyBalanceData>
     */
    fun getVirtualCurrencyBalance(
        uid: Long,
        callback: RequestCallback<VirtualCurrencyBalanceData>
    ) {
        // The uid is sent as its decimal string, for example 42 becomes "42".
        GetVCBalanceRequest(uid.toString()).requestGet(
            callback, VirtualCurrencyBalanceData::class.java
        )
    }

    fun getEntranceCategoryListByGroup(
        reqData: EntranceCategoryListByGroupReqData,
        callback: RequestCallback<CategoriesData>
    ) {
        // Plain GET; the result is parsed into CategoriesData.
        GetEntranceCategoryListByGroupRequest(reqData).requestGet(
            callback, CategoriesData::class.java
        )
    }

    fun getEntranceBannerListByGroup(
        reqData: EntranceBannerListByGroupReqData,
        callback: RequestCallback<BannersData>
    ) {
        GetEntranceBannerListByGroupRequest(reqData).requestGet(
            callback, BannersData::class.java
        )
    }

    fun getEntranceProductsByBizCode(
        request: EntranceProductByBizCodeReqData,
        callback: RequestCallback<ProductListsData>
    ) {
        // Delegated like getRightsList; unlike getEntranceProductByBizCode, the platform builds
        // the request and the result type is ProductListsData.
        selectPlatformForChannel(request.platform)
        currentPlatform?.requestEntranceProductsByBizCode(request, callback)
    }

    fun getEntranceProduct(
        request: EntranceProductReqData,
        callback: RequestCallback<ProductListData>
    ) {
        // Same channel resolution and app id hand-off as getProductList, for the entrance product
        // request.
        val channel = resolveChannel(request.platform)
        currentPlatform?.setAppId(request.app_id)
        ProEntranceRequest(request, channel).requestGet(
            callback, ProductListData::class.java
        )
    }

    /**
     * 通过 商品入口biz_code 获取商品
     * @param request EntranceProductByBizCodeReqData
     * @param callback RequestCallback<ProductListData>
     */
    fun getEntranceProductByBizCode(
        request: EntranceProductByBizCodeReqData,
        callback: RequestCallback<ProductListData>
    ) {
        // Same pattern as getEntranceProduct, keyed by the entrance biz code instead.
        val channel = resolveChannel(request.platform)
        currentPlatform?.setAppId(request.app_id)
        EntranceByBizCodeRequest(request, channel).requestGet(
            callback, ProductListData::class.java
        )
    }

    /**
     * 查询支付接口提交数据
     * @param reqData GetTransactionIdReqData
     * @param callback RequestCallback<CommonData>
     */
    fun getTransactionId(
        reqData: GetTransactionIdReqData,
        callback: RequestCallback<CommonData>
    ) {
        // The platform code is fixed at 3, so under ALL this always switches currentPlatform to
        // Google Play, and the switch stays in effect for later calls that do not select.
        selectPlatformForChannel(3)
        currentPlatform?.requestTransactionId(reqData, callback)
    }

    fun certifyStudent(
        checkStudentReqData: CertifiedStudentReqData,
        callback: RequestCallback<CertifiedStudentData>
    ) {
        // Sent as POST, unlike most queries here, which use GET.
        CertifiedStudentRequest(checkStudentReqData).requestPost(
            callback, CertifiedStudentData::class.java
        )
    }

    /**
     * 校验用户是否已经核销入口下的任意权益
     * @param checkStudentReqData CheckStudentReqData
     * @param callback RequestCallback<CheckStudentData>
     */
    fun checkStudent(checkStudentReqData: CheckStudentReqData, callback: RequestCallback<CheckStudentData>) {
        // Sent as POST with the student check body; the result is parsed into CheckStudentData.
        CheckStudentRequest(checkStudentReqData).requestPost(
            callback, CheckStudentData::class.java
        )
    }

    /**
     * 获取入口列表
     * @param callback RequestCallback<EntranceListData>
     */
    fun getEntranceList(callback: RequestCallback<EntranceListData>) {
        // No parameters; the request object supplies everything.
        EntranceListRequest().requestGet(callback, EntranceListData::class.java)
    }

    /**
     * 获取渠道码前缀
     * @param uid Long
     * @param callback RequestCallback<GetRedeemPrefixData>
     */
    fun getRedeemPrefix(uid: Long, callback: RequestCallback<GetRedeemPrefixData>) {
        // Used both by callers and by fetchRedeemPrefixIfStale; this method itself does not write
        // the result to SPUtils or RuntimeInfo.
        GetRedeemPrefixRequest(uid).requestGet(
            callback, GetRedeemPrefixData::class.java
        )
    }

    /**
     * 使用渠道码
     * @param request UseRedeemCodeReqData
     * @param callback RequestCallback<UseRedeemCodeData>
     */
    fun useRedeemCode(
        request: UseRedeemCodeReqData,
        callback: RequestCallback<UseRedeemCodeData>
    ) {
        // Sent as POST; only the caller's callback sees the result, and nothing is cached.
        UseRedeemCodeRequest(request).requestPost(callback, UseRedeemCodeData::class.java)
    }

    /**
     * 获取未银行签约商品
     * @param validContractReqData GetValidContractReqData
     * @param callback RequestCallback<GetValidContractData>
     */
    fun getValidContract(
        validContractReqData: GetValidContractReqData,
        callback: RequestCallback<GetValidContractData>
    ) {
        // Plain GET; GetValidContractByGroup below returns the same response type.
        GetValidContractRequest(validContractReqData).requestGet(
            callback, GetValidContractData::class.java
        )
    }

    /**
     * 根据当前订阅会员权益等级查询银行代扣优惠信息
     * @param validContractReqData GetValidContractByGroupReqData
     * @param callback RequestCallback<GetValidContractData>
     */
    fun getValidContractByGroup(
        validContractReqData: GetValidContractByGroupReqData,
        callback: RequestCallback<GetValidContractData>
    ) {
        // Plain GET; the result is parsed into the same GetValidContractData as getValidContract.
        GetValidContractByGroupRequest(validContractReqData).requestGet(
            callback, GetValidContractData::class.java
        )
    }

    /**
     * 查询订单状态
     * @param orderId String
     * @param callback RequestCallback<CommonData>
     */
    fun getOrderStatus(orderId: String, callback: RequestCallback<CommonData>) {
        // No platform selection happens here, so under ALL the order is looked up on whichever
        // platform an earlier call left in currentPlatform.
        currentPlatform?.requestOrderStatus(orderId, callback)
    }

    /**
     * 查询订单并获取OrderId
     * @param uid Long
     * @param callback RequestCallback<String>
     */
    fun getOrderIdByGid(uid: Long, callback: RequestCallback<String>) {
        // Like getTransactionId, this pins platform code 3 before delegating, switching
        // currentPlatform under ALL.
        selectPlatformForChannel(3)
        currentPlatform?.requestOrderIdByGid(uid, callback)
    }

    /**
     * 查询用于展示 banner 列表
     * @param bannerDataReqData GetBannerDataReqData
     * @param callback RequestCallback<GetBannerData>
     */
    fun getBannerData(bannerDataReqData: GetBannerDataReqData, callback: RequestCallback<GetBannerData>) {
        // Plain GET; the result is parsed into GetBannerData.
        GetBannerDataRequest(bannerDataReqData).requestGet(
            callback, GetBannerData::class.java
        )
    }

    /**
     * 拉取全部配置，etag 变化时缓存到本地
     * @param appId String
     * @param callback GetConfigAllRequestCallback
     */
    fun getConfigAll(appId: String, callback: GetConfigAllRequestCallback) {
        // Returns before any request when RuntimeInfo has no context, meaning init has not run; in
        // that case callback.onFinish is never called.
        val context = RuntimeInfo.getContext() ?: return
        // The stored etag is sent so the server can report that nothing changed instead of
        // returning the full config.
        val lastEtag = SPUtils.getConfigEtag(context)
        // Both group names are joined into one comma-separated value and passed as the
        // scene_biz_code argument.
        val groupName = "mtsub_sdk_scene,mtsub_sdk_base"
        requestConfigAll(
            "100",
            appId,
            lastEtag,
            groupName,
            object : RequestCallback<GetConfigAllData> {
                // A failure is logged and leaves the cache untouched; callback.onFinish still runs.
                override fun onFailure(errorData: ErrorData) {
                    SSLog.debug("MTSL", errorData.message)
                    callback.onFinish()
                }

                override fun onSuccess(data: GetConfigAllData) {
                    // The etag and data are cached only when the etag is non-empty and the server
                    // did not flag it as unchanged; on an unchanged etag the earlier cached config
                    // stays as it is.
                    if (data.etag.isNotEmpty() && !data.is_etag_not_change) {
                        SPUtils.setConfigEtag(context, data.etag)
                        // The whole response object, including the new etag, is stored as Gson
                        // JSON alongside the separately stored etag.
                        val dataString = GsonUtils.getGson().toJson(data)
                        SPUtils.setConfigData(context, dataString)
                    }
                    // onFinish carries no data, so callers read the refreshed config from SPUtils
                    // rather than from this callback.
                    callback.onFinish()
                }
            })
    }

    /**
     * Public, so callers can send a config request with their own org, etag and groups; unlike
     * getConfigAll, it writes nothing to SPUtils.
     */
    fun requestConfigAll(
        orgId: String,
        appId: String,
        etag: String,
        scene_biz_code: String,
        callback: RequestCallback<GetConfigAllData>
    ) {
        // Sent as POST; the extra true argument is passed through to requestPost unchanged.
        GetConfigAllRequest(orgId, appId, etag, scene_biz_code).requestPost(
            callback, GetConfigAllData::class.java, true
        )
    }


    /**
     * 续订提醒弹窗接口
     * @param request RenewLevelReqData
     * @param callback RequestCallback<RenewLevelData>
     */
    fun getRenewLevel(request: RenewLevelReqData, callback: RequestCallback<RenewLevelData>) {
        // Plain GET; the result is parsed into RenewLevelData.
        RenewLevelRequest(request).requestGet(
            callback, RenewLevelData::class.java
        )
    }

    /**
     * 验证周免功能码
     */
    fun getFunctionStrategyFree(
        gid: Long,
        functionCode: String,
        partnerId: Int,
        isWeeklyFree: Boolean,
        callback: RequestCallback<GetFunctionStrategyFreeData>
    ) {
        // Every argument is sent as a string: the gid and partnerId as decimal text and the flag
        // as "true" or "false".
        GetFunctionStrategyFreeRequest(
            gid.toString(),
            functionCode,
            partnerId.toString(),
            isWeeklyFree.toString()
        ).requestGet(callback, GetFunctionStrategyFreeData::class.java)
    }

    /**
     * 为功能码检测用户是否有权益
     */
    fun checkFunctionUser(
        uid: Long, functionCode: String, partnerId: Int,
        callback: RequestCallback<ConsumeData>
    ) {
        // Read-only check sent as GET, whereas consumeFunction with the same three identifiers is
        // sent as POST.
        FunctionUserCheckRequest(
            uid.toString(),
            functionCode,
            partnerId.toString()
        ).requestGet(callback, ConsumeData::class.java)
    }

    /**
     * 为功能码消费消耗权益
     */
    fun consumeFunction(
        uid: Long, functionCode: String, partnerId: Int,
        messageId: String, callback: RequestCallback<ConsumeData>
    ) {
        // The messageId is passed through with the uid, function code and partner id; the result
        // is parsed into the same ConsumeData type as checkFunctionUser.
        FunctionUserConsumeRequest(
            uid.toString(), functionCode, partnerId.toString(), messageId
        ).requestPost(callback, ConsumeData::class.java)
    }

    /**
     * 请求播放的接口命令集合
     * @param requestData CommandRequestData
     * @param callback AgencyRequestCallback
     */
    fun requestCommand(requestData: CommandRequestData, callback: AgencyRequestCallback) {
        // The comparison is exact and case-sensitive, so only "GET" goes to agencyGet; "get",
        // "PUT" or any other value is sent by agencyPost.
        if (requestData.method == "GET") {
            CommandRequest(requestData).agencyGet(callback)
        } else {
            CommandRequest(requestData).agencyPost(callback)
        }
    }

    fun consumeSku(context: Context, skuId: String) {
        // Goes straight to the current platform with no selection.
        currentPlatform?.consumeProduct(context, skuId)
    }

    /**
     * 查询是否国内国外用户
     * @param iabProductId String
     * @param useCache Boolean
     * @param callback GoogleAccountCountryCallback
     */
    fun queryGoogleAccountCountry(
        iabProductId: String,
        useCache: Boolean,
        callback: GoogleAccountCountryCallback
    ) {
        // Delegated without selection; useCache is passed through for the platform to interpret.
        currentPlatform?.requestGoogleAccountCountry(iabProductId, useCache, callback)
    }

    /**
     * 释放资源
     */
    fun release() {
        // Only the implementation currently held in currentPlatform receives releaseResources;
        // under ALL the other one stored in ownPlatform or googlePlayPlatform is not called here.
        currentPlatform?.releaseResources()
    }

    /**
     * 解除合同
     * @param contractId String
     * @param accountId String
     * @param appId Int
     * @param callback RequestCallback<CommonData>
     */
    fun relieveContract(
        contractId: String,
        accountId: String,
        appId: Int,
        callback: RequestCallback<CommonData>
    ) {
        // Plain GET carrying the contract id, account id and app id.
        RelieveContractRequest(contractId, accountId, appId).requestGet(
            callback, CommonData::class.java
        )
    }

    fun unSign(
        contractId: String,
        callback: RequestCallback<CommonData>
    ) {
        // Plain GET keyed only by the contract id; the result is parsed into CommonData like
        // relieveContract.
        UnSignRequest(contractId).requestGet(
            callback, CommonData::class.java
        )
    }

    // mediadata sdk start
    fun getMYMaterial(
        uid: Long,
        materialParams: MDMaterialReqData,
        callback: RequestCallback<MDMaterialData>
    ) {
        // The uid is sent as a string next to the material parameters; same shape as getMDMaterial
        // but a different request class.
        GetMYMaterialRequest(uid.toString(), materialParams).requestGet(callback, MDMaterialData::class.java)
    }

    fun getMYConsume(
        uid: Long,
        callback: RequestCallback<MYConsumeData>,
        itemId: Int?,
        itemCode: String?
    ) {
        // itemId and itemCode may be null and are passed to the request object as they are.
        GetMYConsumeRequest(uid.toString(), itemId, itemCode).requestGet(
            callback, MYConsumeData::class.java
        )
    }

    fun getMYReCharge(
        uid: Long,
        callback: RequestCallback<MDReChargeData>,
        itemId: Int?,
        itemCode: String?
    ) {
        // The result is parsed into MDReChargeData, the same type getMDReCharge uses.
        GetMYReChargeRequest(uid.toString(), itemId, itemCode).requestGet(
            callback, MDReChargeData::class.java
        )
    }

    fun getMDMaterial(
        uid: Long,
        materialParams: MDMaterialReqData,
        callback: RequestCallback<MDMaterialData>
    ) {
        // Same inputs as getMYMaterial, sent through GetMDMaterialRequest.
        GetMDMaterialRequest(uid.toString(), materialParams).requestGet(callback, MDMaterialData::class.java)
    }

    fun getMDBalance(
        uid: Long,
        callback: RequestCallback<MDBalanceData>
    ) {
        // Only the uid, as a string, identifies the balance query.
        GetMDBalanceRequest(uid.toString()).requestGet(callback, MDBalanceData::class.java)
    }

    fun getMDConsume(
        uid: Long,
        callback: RequestCallback<MDConsumeData>,
        itemId: Int?,
        itemCode: String?
    ) {
        // Nullable itemId and itemCode are passed through unchanged, as in getMYConsume.
        GetMDConsumeRequest(uid.toString(), itemId, itemCode).requestGet(
            callback, MDConsumeData::class.java
        )
    }

    fun getMDReCharge(
        uid: Long,
        callback: RequestCallback<MDReChargeData>,
        itemId: Int?,
        itemCode: String?
    ) {
        // Mirrors getMYReCharge with the GetMDReChargeRequest request class.
        GetMDReChargeRequest(uid.toString(), itemId, itemCode).requestGet(
            callback, MDReChargeData::class.java
        )
    }

    fun getMDEntrance(
        uid: Long,
        entrance_biz_code: String,
        flagGws: Boolean,
        platform: Int,
        callback: RequestCallback<ProductListData>
    ) {
        // The platform code both selects the implementation under ALL and decides whether the
        // request is built with GOOGLE (code 3) or DEFAULT.
        val channel = resolveChannel(platform)
        // Here the uid is what is passed to setAppId, whereas the other entrance methods pass
        // request.app_id.
        currentPlatform?.setAppId(uid)
        // flagGws and the resolved channel go into the request together with the uid string and
        // biz code.
        GetMDEntranceRequest(uid.toString(), entrance_biz_code, flagGws, channel).requestGet(
            callback, ProductListData::class.java
        )
    }

    fun getEntranceProductsByFunction(
        uid: Long,
        functionCode: String,
        itemId: Int,
        callback: RequestCallback<GetEntranceProductsByFunctionData>
    ) {
        // The uid and itemId are both sent as decimal strings.
        GetEntranceProductsByFunctionRequest(
            uid.toString(),
            functionCode,
            itemId.toString()
        ).requestGet(callback, GetEntranceProductsByFunctionData::class.java)
    }

    fun payMDBySCart(
        mdPayReqData: MDPayReqData,
        callback: RequestCallback<MDPayResultData>
    ) {
        // Sent as POST with the pay request body; the result is parsed into MDPayResultData.
        MDPayBySCartRequest(mdPayReqData).requestPost(callback, MDPayResultData::class.java)
    }

    // mediadata end

    /**
     * 仅在 ALL 渠道下按 platform 切换当前渠道实现：1 为自有渠道，3 为 Google Play
     */
    private fun selectPlatformForChannel(platform: Int) {
        // Under DEFAULT or GOOGLE this does nothing, so currentPlatform keeps the instance built
        // in init whatever code is passed.
        if (channel === MTSubAppOptions.Channel.ALL) {
            // Codes other than 1 and 3 leave the previous selection in place, so a request with
            // platform 0 reuses whichever platform was chosen last.
            when (platform) {
                1 -> {
                    currentPlatform = ownPlatform
                }
                3 -> {
                    currentPlatform = googlePlayPlatform
                }
                else -> {
                }
            }
        }
    }


    /**
     * Shared by the product-list style calls. It selects the platform as a side effect, then
     * returns GOOGLE for code 3 and DEFAULT for everything else, including 1.
     */
    private fun resolveChannel(platform: Int): MTSubAppOptions.Channel {
        selectPlatformForChannel(platform)
        return if (platform == 3) MTSubAppOptions.Channel.GOOGLE else MTSubAppOptions.Channel.DEFAULT
    }

    fun getVirtualCurrencySettlement(
        payReqData: MYPayReqData,
        callback: RequestCallback<VirtualCurrencySettlementData>
    ) {
        // Sent as POST; the settlement result is parsed into VirtualCurrencySettlementData.
        GetVCSettlementRequest(payReqData).requestPost(
            callback,
            VirtualCurrencySettlementData::class.java
        )
    }

    /**
     * 获取当前渠道
     * @return Channel
     */
    fun getChannel() = channel

    /**
     * Asks for a new prefix when the stored one is missing, old or the environment is PRE; only a
     * successful response updates the cached value.
     */
    private fun fetchRedeemPrefixIfStale(uid: Long) {
        // Without a context nothing can be read from SPUtils, so the method logs an error and
        // returns without a request.
        val context = RuntimeInfo.getContext() ?: run {
            SSLog.error(
                "MTSL", null, "unknown context is null!"
            ); return
        }

        // This value is compared with twelve hours in milliseconds, 12 * 60 * 60 * 1000 =
        // 43,200,000.
        val elapsed = SPUtils.getRedeemPrefixInterval(context)
        val lastData = SPUtils.getRedeemPrefixData(context)

        // Any one condition triggers a fetch. Example: a stored value of 50,000,000 is at least
        // 43,200,000, so it fetches; 1,000,000 with cached data on ONLINE skips it. PRE fetches
        // every time.
        if (elapsed >= 12 * 60 * 60 * 1000L || lastData.isEmpty() || RuntimeInfo.getApiEnvironment() == MTSubAppOptions.ApiEnvironment.PRE) {
            getRedeemPrefix(uid, object : RequestCallback<GetRedeemPrefixData> {
                // A failure writes nothing, so the stored time and data stay as they were and the
                // next init checks again.
                override fun onFailure(errorData: ErrorData) {
                }

                override fun onSuccess(data: GetRedeemPrefixData) {
                    // The time, the JSON copy and the in-memory value are written together,
                    // keeping the SPUtils cache and RuntimeInfo in step for the restore at the
                    // start of the next init.
                    SPUtils.setRedeemPrefixTime(context, System.currentTimeMillis())     // 最后请求时间
                    val dataString = GsonUtils.getGson().toJson(data)
                    SPUtils.setRedeemPrefixData(context, dataString)                      // 最后请求数据json格式化String
                    RuntimeInfo.setRedeemPrefixData(data)                                 // 最后请求数据
                }
            })
        }
    }

}
