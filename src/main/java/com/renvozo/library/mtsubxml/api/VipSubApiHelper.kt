package com.renvozo.library.mtsubxml.api

import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.CommonData
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.GetValidContractByGroupReqData
import com.renvozo.library.mtsub.bean.GetValidContractData
import com.renvozo.library.mtsub.bean.UseRedeemCodeData
import com.renvozo.library.mtsub.bean.UseRedeemCodeReqData
import com.renvozo.library.mtsub.bean.VipInfoByEntranceData
import com.renvozo.library.mtsub.bean.VipInfoByEntranceReqData
import com.renvozo.library.mtsubxml.config.VipSubDataStore

/**
 * The window module's server calls: each tells its callback onStart, then onSuccess or onError,
 * then onFinish, on the main thread.
 */
object VipSubApiHelper {

    private fun <T> relay(callback: OnMTSubRequestResultCallback<T>?): MTSub.RequestCallback<T> {
        callback?.onStart()
        return object : MTSub.RequestCallback<T> {
            override fun onSuccess(requestBody: T) {
                callback?.onSuccess(requestBody)
                callback?.onFinish()
            }

            override fun onFailure(error: ErrorData) {
                callback?.onError(error)
                callback?.onFinish()
            }
        }
    }

    @JvmStatic
    fun useRedeemCode(appId: Long, code: String, callback: OnMTSubRequestResultCallback<UseRedeemCodeData>?) {
        MTSub.useRedeemCode(UseRedeemCodeReqData(appId, code.trim()), relay(callback))
    }

    /**
     * The user's valid auto-renew contract in a VIP group; the first one is kept for the screens
     * that show it again. account_type 1: account_id is the user's access token.
     */
    @JvmStatic
    fun getValidContract(
        appId: Long,
        groupId: String,
        accessToken: String,
        callback: OnMTSubRequestResultCallback<GetValidContractData>?
    ) {
        val target = relay(callback)
        MTSub.getValidContractByGroup(
            GetValidContractByGroupReqData(appId, groupId, 1, accessToken),
            object : MTSub.RequestCallback<GetValidContractData> {
                override fun onSuccess(requestBody: GetValidContractData) {
                    requestBody.data?.firstOrNull()?.let { VipSubDataStore.setCachedContract(it) }
                    target.onSuccess(requestBody)
                }

                override fun onFailure(error: ErrorData) = target.onFailure(error)
            })
    }

    /** Turns the contract's auto-renew off; the cached contract goes with it. */
    @JvmStatic
    fun turnOffContract(contractId: Long, callback: OnMTSubRequestResultCallback<CommonData>?) {
        val target = relay(callback)
        MTSub.unSign(contractId.toString(), object : MTSub.RequestCallback<CommonData> {
            override fun onSuccess(requestBody: CommonData) {
                if (VipSubDataStore.getCachedContract()?.contract_id == contractId) VipSubDataStore.setCachedContract(null)
                target.onSuccess(requestBody)
            }

            override fun onFailure(error: ErrorData) = target.onFailure(error)
        })
    }

    /** The user's VIP info by the window's group and entrance, to a request callback (its success only). */
    fun getVipInfoByEntrance(
        appId: Long, vipGroupId: String, callback: OnMTSubRequestResultCallback<VipInfoByEntranceData>?, entranceBizCode: String
    ) {
        val request = VipInfoByEntranceReqData(
            appId.toString(), "1", com.renvozo.library.mtsubxml.util.AccountsBaseUtil.getUid().toString(), entranceBizCode
        )
        val target = relay(callback)
        com.renvozo.library.mtsub.core.MTSubLogic.getVipInfoByEntrance(request, object : MTSub.RequestCallback<VipInfoByEntranceData> {
            override fun onSuccess(requestBody: VipInfoByEntranceData) {
                VipSubDataStore.setVipInfoData(requestBody)
                target.onSuccess(requestBody)
            }

            override fun onFailure(error: ErrorData) {
                target.onFailure(error)
            }
        })
    }

    /**
     * Pays for the product as account uid and checks the payment (after delaySecond): the callback
     * hears the start, the answer and the end.
     */
    fun pay(
        activity: androidx.fragment.app.FragmentActivity?,
        product: com.renvozo.library.mtsub.bean.ProductListData.ListData,
        uid: Long,
        transferData: Map<String, String>,
        callback: OnMTSubRequestResultCallback<com.renvozo.library.mtsub.bean.ProgressCheckData>,
        appId: Long,
        delaySecond: Int,
        payPlatform: com.renvozo.library.mtsub.core.config.MTSubConstants.OwnPayPlatform?,
        customParams: Map<String, String>
    ) {
        val host = activity ?: return
        val request = com.renvozo.library.mtsub.bean.TransactionCreateReqData(
            product.product_id, 1, uid.toString(), product.product_type
        )
        request.transferData = com.renvozo.library.mtsub.bean.TransferData("", "", org.json.JSONObject(transferData).toString())
        com.renvozo.library.mtsub.core.MTSubLogic.checkPayProgress(
            host, request, delaySecond, relay(callback), uid, payPlatform, customParams
        )
    }

    /** The retain pop-up of the entrance for the product's first pop-up key (none without keys). */
    fun getRetainPopup(
        appId: Long, entranceBizCode: String, popupKeys: List<String>, type: Int,
        callback: OnMTSubRequestResultCallback<com.renvozo.library.mtsub.bean.PopupConfigData>?
    ) {
        val key = popupKeys.firstOrNull() ?: return
        val request = com.renvozo.library.mtsub.bean.PopupConfigReqData(appId.toString(), entranceBizCode, key)
        request.business_flag = type.toString()
        MTSub.getPopupConfig(request, relay(callback))
    }

    /** The user's VIP info by the window's group; null when it could not be had. */
    fun getVipInfoByEntrance(appId: Long, vipGroupId: String, onResult: (VipInfoByEntranceData?) -> Unit) {
        getVipInfoByEntrance(appId, vipGroupId, object : OnMTSubRequestResultCallback<VipInfoByEntranceData> {
            override fun onSuccess(data: VipInfoByEntranceData) = onResult(data)

            override fun onError(error: ErrorData) = onResult(null)
        }, vipGroupId)
    }
}
