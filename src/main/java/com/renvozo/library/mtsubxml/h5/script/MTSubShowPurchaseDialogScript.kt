/*
 * Turns a web page's request into the native membership and bean purchase dialog, and reports what
 * happens in that dialog back to the page. execute asks for the call's params as a Model and hands
 * it to showPurchaseDialog. showPurchaseDialog builds a serve config from scene and appId, copies
 * the tracking params and the entrance group into it, and opens VipSubMDDialogFragment. Each
 * dialog callback then sends one WebViewResult. Each result is tagged with handlerCode and echoes
 * the model, so the page can tell a login change, a payment success, failure or cancel, and a
 * close apart.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.ui.VipSubMDDialogFragment
import com.renvozo.library.mtsubxml.util.MTSubConfigTransfer
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.listener.MTCommandScriptHandler
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.utils.UnProguard

class MTSubShowPurchaseDialogScript(
    activity: Activity,
    webView: CommonWebView,
    protocolUri: Uri
) : MTScript(activity, webView, protocolUri) {
    /**
     * 定义参数数据结构
     */
    class Model : UnProguard {
        /**
         * 1-会员tab
         * 2-美豆Tab
         */
        var tabActiveType = 0      //打开美豆弹窗是的tab

        var trackParams = HashMap<String, String>(0)
        /**
         * Starts as the main app id from RuntimeInfo. Together with scene, it is the only input to
         * createServeConfig.
         */
        var appId: String = RuntimeInfo.getMainAppId()
        var scene: String = ""
        /**
         * Copied to the config only when non-empty, so an empty value keeps whatever
         * createServeConfig set.
         */
        var entranceBizCodeGroup: String = ""
    }

    private var commandHandler: MTCommandScriptHandler? = null

    override fun execute(): Boolean {
        // The Model class given to the callback decides the shape the params are read into. The
        // dialog opens from onReceiveValue, not directly in execute.
        requestParams(true, object : MTScriptParamsCallback<Model>(Model::class.java) {
            override fun onReceiveValue(model: Model) {
                showPurchaseDialog(model)
            }
        })
        // Returns right after asking for params. Outcomes reach the page later, through
        // evaluateJavascript in the dialog callbacks.
        return true
    }

    fun setCommandHandler(commandHandler: MTCommandScriptHandler?) {
        this.commandHandler = commandHandler
    }

    /**
     * 显示购买/充值弹窗
     */
    fun showPurchaseDialog(model: Model) {
        // A null config ends the call silently: no dialog opens and the page gets no result.
        val config =
            MTSubConfigTransfer.createServeConfig(model.scene, model.appId)
                ?: return
        // 补充一级业务参数，透传到 tracking
        try {
            // Each tracking pair overwrites any same-named key already in customParams. A throw
            // while copying is only logged, and the dialog still opens with the pairs copied so
            // far.
            for (toPut in model.trackParams.entries) {
                config.pointArgs.customParams[toPut.key] = toPut.value
            }
        } catch (e: Throwable) {
            SSLog.error("MTScript", e, e.message)
        }
        // Both big-data flags are forced on for every dialog opened from a web page.
        config.isFillBigDataAll = true
        config.isFillBigData = true
        // 业务方传入会覆盖
        if (model.entranceBizCodeGroup.isNotEmpty()) {
            config.entranceBizCodeGroup = model.entranceBizCodeGroup
        }
        // The activity must be a FragmentActivity, or this cast throws before any dialog or
        // result.
        VipSubMDDialogFragment(
            activity as FragmentActivity,
            config,
            object : MTSubXml.OnVipSubStateCallbackH5 {

                override fun onLoginStateChanged() {
                    // Sends a success-shaped Meta whose data holds only loginStateChanged = true.
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), HashMap<String, Any?>(4).apply {
                        // 登录态变化
                        this["loginStateChanged"] = true
                    }))
                }

                //业务方调用充值完成的回调
                override fun onPaySuccess(
                    progressCheckData: ProgressCheckData,
                    data: ProductListData.ListData
                ) {
                    evaluateJavascript(
                        WebViewResult(handlerCode, Meta(params = model),
                            HashMap<String, Any?>(8).apply {
                                this["transaction_type"] = progressCheckData.transaction_type
                                this["transaction_id"] =
                                    progressCheckData.transaction_id.toString()
                                this["transaction_status"] =
                                    progressCheckData.transaction_status
                                this["delivery_status"] = progressCheckData.delivery_status
                                this["pay_status"] = progressCheckData.pay_status
                                // Picks the tab by what was bought. If the product's
                                // meidou_rights.count is non-empty, the result is 2, the bean tab
                                // in Model's numbering; if count is empty, the result is 1.
                                this["tabActiveType"] =
                                    if (data.meidou_rights.count.isNotEmpty()) {
                                        2
                                    } else {
                                        1
                                    }
                            })
                    )
                }

                //充值失败的回调
                override fun onPayFailed() {
                    // Failure and cancel carry no data map, so the page tells them apart only by
                    // code: 400 for failure, 403 for cancel.
                    evaluateJavascript(WebViewResult(handlerCode, Meta(400, "Pay Failed", model)))
                }

                override fun onPayCancel() {
                    // 支付取消
                    evaluateJavascript(WebViewResult(handlerCode, Meta(403, "Pay Cancelled", model)))
                }

                override fun onDialogDismiss() {
                    // Closing sends its own result with closed = true, separate from any earlier
                    // payment result.
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), HashMap<String, Any?>(4).apply {
                        // 窗口关闭
                        this["closed"] = true
                    }))
                }
            },
            model.tabActiveType
        ).showDialog()
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

}
