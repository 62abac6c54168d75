package com.renvozo.library.mtsubxml.api

import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.UseRedeemCodeData
import com.renvozo.library.mtsub.bean.UseRedeemCodeReqData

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
}
