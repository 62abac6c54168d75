package com.renvozo.library.mtsubxml

import android.app.Activity
import android.app.Application
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.bean.EntranceProductByBizCodeReqData
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.ProductListsData
import com.renvozo.library.mtsubxml.util.MTSubConfigTransfer
import com.renvozo.library.mtsubxml.config.VipSubDataStore
import com.renvozo.library.mtsubxml.ui.VipSubDialogFragment
import com.renvozo.library.mtsub.bean.PayResultData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.VirtualCurrencySettlementData
import com.renvozo.library.mtsubxml.config.MTSubXmlRuntimeInfo

/**
 * The subscription window module: starts the SDK with the app's window config and tells the app
 * what happens in its windows through [OnVipSubStateCallback].
 */
object MTSubXml {

    /** The key under which init keeps the app's window config. */
    const val DEFAULT_CONFIG_KEY = "mtsub_default_config_key"

    /** Everything a VIP window reports; each has a default that does nothing. */
    interface OnVipSubStateCallback {
        fun onCreate() {}
        fun onShow() {}
        fun onDestroy() {}
        fun onStart() {}
        fun onError(error: ErrorData) {}
        fun onCancel() {}
        fun onRefresh() {}
        fun onRetry() {}
        fun onFinish() {}
        fun onSuccess() {}
        fun onBack() {}
        fun onHide() {}
        fun onComplete() {}
        fun onSkipUrl(skipUrl: String) {}
        fun onResult(activity: Activity, resCode: Int) {}
        fun onAttach(activity: Activity) {}
        fun onDetach(activity: Activity) {}
        fun onActivityCreated(activity: Activity) {}
        fun onActivityStarted(activity: Activity) {}
        fun onActivityResumed(activity: Activity) {}
        fun onActivityPaused(activity: Activity) {}
        fun onActivityStopped(activity: Activity) {}
        fun onProductSelected(selected: Boolean, data: ProductListData.ListData) {}
        fun onProductClicked(data: ProductListData.ListData) {}
        fun onProductChanged(data: ProductListData.ListData) {}
        fun onProductShown(data: ProductListData.ListData) {}
        fun onProductSubscribed(data: ProductListData.ListData) {}
        fun onProductRenewed(data: ProductListData.ListData) {}
        fun onPayButtonClick(data: ProductListData.ListData) {}
        fun onPayChannelClick(data: ProductListData.ListData) {}
        fun onPayResult(payResult: PayResultData, data: ProductListData.ListData) {}
        fun onLoginSuccess(data: ProductListData.ListData) {}
        fun onVirtualCurrencySettlement(
            success: Boolean,
            settlementData: VirtualCurrencySettlementData?,
            errorData: ErrorData?
        ) {}
        fun onVipAgreementClick(activity: Activity, protocolType: Int) {}
        fun onPrivacyPolicyClick(activity: Activity) {}
        fun onUserAgreementClick(activity: Activity) {}
        fun onServiceClick(activity: Activity) {}
        fun onFaqClick(activity: Activity) {}
        fun onContactUsClick(activity: Activity) {}
        fun onFriendBuyClick(activity: Activity) {}

        // The mixed VIP/meidou window reports the same events under these names.
        fun onVipSubWindowCreate() = onCreate()
        fun onVipSubWindowShow() = onShow()
        fun onVipSubWindowDismiss() = onDestroy()
        fun onPaymentSubmitClick(data: ProductListData.ListData) = onPayButtonClick(data)
        fun onAgreementClick(activity: Activity, protocolType: Int) = onVipAgreementClick(activity, protocolType)
        fun onPaySuccess(progressCheckData: ProgressCheckData, data: ProductListData.ListData) =
            onPayResult(PayResultData(true, false), data)

        // The function-gated meidou window's events.
        fun onDialogCreated() = onCreate()
        fun onDialogDestroy() = onDestroy()
        fun onSubmitClick(data: ProductListData.ListData) = onPayButtonClick(data)
        fun onCheckFunction(data: ProductListData.ListData) {}
        fun onFunctionAvailable() = onSuccess()
        fun onPayRequestComplete() {}
        fun onPayFlowComplete() = onComplete()
        fun onPaySuccessConfirm(data: ProductListData.ListData) {}
    }

    /** What a window opened from a web page reports back to the page; each does nothing by default. */
    interface OnVipSubStateCallbackH5 {
        fun onLoginStateChanged() {}
        fun onPaySuccess(progressCheckData: ProgressCheckData, data: ProductListData.ListData) {}
        fun onPayFailed() {}
        fun onPayCancel() {}
        fun onDialogDismiss() {}

        // The mixed VIP/meidou window reports the same events under these names.
        fun onLoginSuccess() = onLoginStateChanged()
        fun onVipSubWindowDestroy() = onDialogDismiss()
        fun onDismiss() = onDialogDismiss()
        fun onDataError() = onDialogDismiss()
        fun onFunctionAvailable() {}
    }

    /** What the redeem-code page reports. */
    interface OnRedeemCodePageCallback {
        fun onSuccess() {}
        fun onError(error: ErrorData) {}
    }

    /**
     * Starts the SDK and keeps the app's window config under [DEFAULT_CONFIG_KEY].
     */
    @JvmStatic
    fun init(
        application: Application,
        channel: MTSubAppOptions.Channel,
        options: MTSubAppOptions,
        config: MTSubWindowConfig
    ) {
        MTSub.init(application, channel, options)
        // The app's window config names the main app: a page's window defaults to it.
        RuntimeInfo.setMainAppId(config.appId.toString())
        MTSubXmlRuntimeInfo.putWindowConfig(DEFAULT_CONFIG_KEY, config)
        MTSubXmlRuntimeInfo.putTheme(DEFAULT_CONFIG_KEY, config.themePathInt)
    }

    /**
     * Opens the VIP half window over activity with the config kept under configKey: the entrance's
     * products are fetched first and the window shows them; a failed fetch goes to the callback.
     */
    @JvmStatic
    fun openVipSubWindow(
        activity: FragmentActivity,
        configKey: String,
        appId: Long,
        pointArgs: MTSubWindowConfig.PointArgs,
        callback: OnVipSubStateCallback?
    ) {
        val serve = MTSubConfigTransfer.createServeConfig(configKey, appId.toString()) ?: return
        serve.vipWindowCallback = callback
        serve.pointArgs = pointArgs
        MTSub.getEntranceProductsByBizCode(
            EntranceProductByBizCodeReqData(appId, serve.entranceBizCode),
            object : MTSub.RequestCallback<ProductListsData> {
                override fun onSuccess(requestBody: ProductListsData) {
                    VipSubDataStore.setProductListsData(requestBody)
                    activity.runOnUiThread {
                        if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                        VipSubDialogFragment(activity, serve).show(activity.supportFragmentManager, "VipSubDialogFragment")
                    }
                }

                override fun onFailure(error: ErrorData) {
                    activity.runOnUiThread { callback?.onError(error) }
                }
            })
    }
}
