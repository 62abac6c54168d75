/*
 * Opens the native recharge bottom dialog when a web page asks for it, and answers the page with
 * the outcome. execute asks for the params as a Model and passes it to showSubscribeDialog.
 * showSubscribeDialog first requires a logged-in account, then builds a serve config from scene
 * and appId. It merges the tracking params and the entrance code into that config and shows
 * MDRechargeFragment. Each H5 callback answers the page with a WebViewResult tagged with
 * handlerCode that echoes the model.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsubxml.ui.MDRechargeFragment
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.util.MTSubConfigTransfer
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.listener.MTCommandScriptHandler
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.utils.UnProguard

class MTSubShowRechargeBottomDialogScript(
    activity: Activity,
    webView: CommonWebView,
    protocolUri: Uri
) : MTScript(activity, webView, protocolUri) {
    class Model : UnProguard {
        var appId: String = RuntimeInfo.getMainAppId()
        var scene: String = ""
        /**
         * An empty value keeps the entrance code that createServeConfig put in the config.
         */
        var entranceBizCode: String = ""
        var trackParams = HashMap<String, String>(0)
    }

    private var commandHandler: MTCommandScriptHandler? = null

    override fun execute(): Boolean {
        // The dialog is opened from onReceiveValue once the params have been read as a Model.
        // execute itself returns true straight away.
        requestParams(true, object : MTScriptParamsCallback<Model>(Model::class.java) {
            override fun onReceiveValue(model: Model) {
                showSubscribeDialog(model)
            }
        })
        return true
    }

    fun setCommandHandler(commandHandler: MTCommandScriptHandler?) {
        this.commandHandler = commandHandler
    }

    /**
     * 显示充值弹窗
     */
    fun showSubscribeDialog(model: Model) {
        // Login is checked before the config is built. A logged-out user gets code 401002 with
        // closed = true, so the page sees a close even though no dialog appeared.
        if (!AccountsBaseUtil.isLogin()){
            evaluateJavascript(WebViewResult(handlerCode, Meta(401002, "Not Login", model), HashMap<String, Any?>(4).apply {
                // 窗口关闭
                this["closed"] = true
            }))
            return
        }
        // A null config returns with no answer to the page at all, unlike the logged-out case
        // above.
        val config =
            MTSubConfigTransfer.createServeConfig(model.scene, model.appId)
                ?: return
        // 补充一级业务参数，追加到二级业务参数，透传到 tracking
        try {
            // Each pair goes into both customParams and transferData, overwriting same-named keys.
            // A throw partway through is logged and keeps the pairs already copied.
            for (toPut in model.trackParams.entries) {
                config.pointArgs.customParams[toPut.key] = toPut.value
                config.pointArgs.transferData[toPut.key] = toPut.value
            }
        } catch (e: Throwable) {
            SSLog.error("MTScript", e, e.message)
        }
        config.isFillBigDataAll = true
        config.isFillBigData = true
        // 业务方传入会覆盖
        if (model.entranceBizCode.isNotEmpty()) {
            // The override must come before the dialog call, because config.entranceBizCode is
            // also passed as its own argument below.
            config.entranceBizCode = model.entranceBizCode
        }
        // The first callback object overrides nothing. Results for the page come only from the
        // MDRechargeCallbackForH5 object.
        MDRechargeFragment().showRechargeDialog(
            activity as FragmentActivity,
            config,
            object : MDRechargeFragment.MDRechargeCallback {

            },
            config.entranceBizCode,
            config.appId,
            object : MDRechargeFragment.MDRechargeCallbackForH5 {

                //业务方调用充值完成的回调
                override fun onRechargeSuccess(progressCheckData: ProgressCheckData) {
                    evaluateJavascript(
                        WebViewResult(handlerCode, Meta(params = model),
                            HashMap<String, Any?>(8).apply {
                                // Sends only the five progress-check fields, with no
                                // tabActiveType. transaction_id is converted to a string.
                                this["transaction_type"] = progressCheckData.transaction_type
                                this["transaction_id"] = progressCheckData.transaction_id.toString()
                                this["transaction_status"] = progressCheckData.transaction_status
                                this["delivery_status"] = progressCheckData.delivery_status
                                this["pay_status"] = progressCheckData.pay_status
                            }))
                }

                override fun onRechargeFailed(errorData: ErrorData) {
                    // errorData is not forwarded, so every recharge failure reaches the page as
                    // the same code 400 with "Pay Failed".
                    evaluateJavascript(WebViewResult(handlerCode, Meta(400, "Pay Failed", model)))
                }

                override fun onDialogDismiss() {
                    // Closing sends its own result with closed = true, after any success or
                    // failure result already sent.
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), HashMap<String, Any?>(4).apply {
                        // 窗口关闭
                        this["closed"] = true
                    }))
                }

            }
        )
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

}
