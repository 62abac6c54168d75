/*
 * Answers a script request for storage information about one scope. execute hands RequestParams to
 * requestParams, which passes the parsed model to onReceiveValue. There the lookup is launched in
 * the web view's viewScope, and the result is returned through evaluateJavascript, tagged with
 * handlerCode.
 */
package com.renvozo.webview.protocol.localstorage

import android.app.Activity
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.LocalStorageManager
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.utils.UnProguard
import kotlinx.coroutines.launch

/**
 * 获取存储空间的信息
 */
class GetStorageInfoProtocol(
    activity: Activity,
    commonWebView: CommonWebView,
    protocolUri: Uri
) : MTScript(activity, commonWebView, protocolUri) {

    companion object {}

    override fun execute(): Boolean {
        requestParams(object : MTScriptParamsCallback<RequestParams>(
            RequestParams::class.java
        ) {
            override fun onReceiveValue(model: RequestParams) {
                // If the web view is gone, the callback stops without sending any reply.
                val webView = webView ?: return
                webView.viewScope.launch {
                    // scope is forwarded as received, including null, because this protocol does
                    // no validation.
                    val result = LocalStorageManager.getStorageInfo(webView.context, model.scope)
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), result))
                }
            }
        })
        // Returns true at once, since the reply is sent later from the coroutine.
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    /**
     * @property scope String
     */
    class RequestParams : UnProguard {

        @SerializedName("scope")
        var scope: String? = null
    }
}
