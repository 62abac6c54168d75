/*
 * Opens the subscription window and keeps the cached VIP state current around it. showPayWindow
 * checks the network, sets the SDK language and tracking arguments, starts VIP-info and
 * user-message refreshes, then opens the window with a callback object. Each purchase, restore or
 * login reported by that callback runs queryVipInfo again. queryVipInfo fetches VIP info and, on
 * the UI thread, stores it in MTSubDataModel before dispatchPayCallback notifies the activity's
 * BaseVchatPayCallback. Agreement and policy clicks open pages through AboutUrlUtil, and closing
 * the window increments the activity's VIP count.
 */
package com.renvozo.vchatbeauty.subscribe.helper

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.PayResultData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.VipInfoData
import com.renvozo.library.mtsubxml.MTSubWindowConfig
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.util.Debug.Debug
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.callbackimpl.CommonUIHelper
import com.renvozo.vchatbeauty.subscribe.MTSubHelper
import com.renvozo.vchatbeauty.subscribe.MTSubRequestHelper
import com.renvozo.vchatbeauty.subscribe.callback.BaseVchatPayCallback
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel
import com.renvozo.vchatbeauty.utils.AboutUrlUtil
import com.renvozo.vchatbeauty.utils.UIHelper
import com.renvozo.vchatbeauty.utils.coroutine.appScope
import com.renvozo.vchatbeauty.utils.network.NetworkState
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch

class VchatPayUIHelper(val activity: FragmentActivity) {
    /**
     * Built lazily, so no CommonUIHelper is created until a network error must be shown.
     */
    private val mCommonUIHelper: CommonUIHelper by lazy { CommonUIHelper(activity) }

    fun queryVipInfo() {
        // Off the Google channel the query runs only when MTAccount.isLogin() is true; on the Google
        // channel it always runs.
        if (!ConfigHelper.isGoogleChannel() && !MTAccount.isLogin()) {
            return;
        }
        appScope().launch {
            val vipInfoReqData = MTSubRequestHelper.buildVipInfoReqData()
            MTSub.getVipInfo(vipInfoReqData, object : MTSub.RequestCallback<VipInfoData> {
                override fun onSuccess(vipInfoData: VipInfoData) {
                    // 这里是在子协程里面的，需要切到主线程
                    UIHelper.runOnUiThread {
                        MTSubDataModel.setVipInfo(vipInfoData)
                        dispatchPayCallback()
                    }
                }

                // Failures are ignored, so the cached VIP info and the activity keep their
                // previous state.
                override fun onFailure(errorData: ErrorData) {
                }
            })
        }
    }

    /**
     * When BaseVchatPayCallback.from(activity) returns null, the notification is skipped.
     */
    fun dispatchPayCallback() {
        BaseVchatPayCallback.from(activity)?.onVipInfoUpdated()
    }

    /**
     * Without a network, only the error is shown and the window never opens. type becomes the
     * tracking touch value, and platformMap serves as both the custom params and the transfer
     * data.
     */
    fun showPayWindow(type: Int, platformMap: ConcurrentHashMap<String, String>) {
        if (!NetworkState.isAvailable()) {
            mCommonUIHelper.showNetworkError()
            return
        }
        MTSub.setExpectedLanguage(ConfigHelper.getLocaleTag())
        val pointArgs = MTSubWindowConfig.PointArgs()
        pointArgs.touch = type;
        pointArgs.location = 99
        pointArgs.customParams = platformMap
        pointArgs.transferData = platformMap
        pointArgs.functionId = "100067"
        // Starts a VIP refresh before the window opens, so the cached state and the callback
        // update even if the user closes the window without buying.
        queryVipInfo();
        MTSubHelper.refreshUserMessage();
        MTSubXml.openVipSubWindow(activity, "mtsub_default_config_key", 6829803307022000000L, pointArgs, object : MTSubXml.OnVipSubStateCallback {
            override fun onDestroy() {
                super.onDestroy()
                // Runs each time the window is destroyed, whether or not a purchase happened.
                BaseVchatPayCallback.from(activity)?.incrementVChatVipCount()
            }

            override fun onPrivacyPolicyClick(activity: Activity) {
                AboutUrlUtil.openPrivacyPolicy(activity)
            }

            // VIP info is fetched again after every payment attempt, whether isSucceed is true or
            // false.
            override fun onPayResult(payResult: PayResultData, dataBean: ProductListData.ListData) {
                if (ConfigHelper.isDebug()) {
                    val msg = "pay result:${payResult.isSucceed}"
                    Debug.info("VchatPayUIHelper", msg)
                }
                queryVipInfo()
            }

            override fun onSuccess() {
                if (ConfigHelper.isDebug()) {
                    Debug.info("VchatPayUIHelper", "onResumeBuySuccess ")
                }
                queryVipInfo()
            }

            override fun onLoginSuccess(dataBean: ProductListData.ListData) {
                if (ConfigHelper.isDebug()) {
                    Debug.info("VchatPayUIHelper", "showMTPayWindow login ok")
                }
                // After login, the user message and VIP info are refreshed, and
                // trackLoginSource(false) logs the login source as "vip".
                MTSubHelper.refreshUserMessage();
                queryVipInfo()
                SubscribeStaticUtil.trackLoginSource(false)
            }

            // The service and user agreement clicks are gated on the network like showPayWindow,
            // while the privacy policy and auto-renew agreement open without that check.
            override fun onServiceClick(activity: Activity) {
                if (!NetworkState.isAvailable()) {
                    mCommonUIHelper.showNetworkError()
                    return
                }
                AboutUrlUtil.openVipAgreement(activity)
            }

            override fun onVipAgreementClick(activity: Activity, position: Int) {
                AboutUrlUtil.openAutoRenewAgreement(activity)
            }

            override fun onUserAgreementClick(activity: Activity) {
                if (!NetworkState.isAvailable()) {
                    mCommonUIHelper.showNetworkError()
                    return
                }
                AboutUrlUtil.openUserAgreement(activity)
            }

        })
    }

    companion object
}
