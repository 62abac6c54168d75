/*
 * Reads one stored entry, named by scope and key, for a script and replies with its value and
 * metadata. The callback passed to requestParams receives the parsed RequestParams and checks both
 * fields before doing any work. The lookup then runs in viewScope. Each outcome is sent back
 * through evaluateJavascript under handlerCode with the request echoed in Meta: 422 for bad input,
 * 404 for a missing entry, or the default Meta with a result map.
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
 * 获取指定key的值
 *
 */
class GetValueProtocol(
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
                val webView = webView ?: return
                val scope = model.scope
                val key = model.key
                // Both fields must be non-empty. For example, scope "" with key "token" gets a 422
                // reply, and storage is never touched.
                if (scope.isNullOrEmpty() || key.isNullOrEmpty()) {
                    evaluateJavascript(WebViewResult(handlerCode,
                        Meta(422, "Invalid Parameter Value", model))
                    )
                    // Returning here keeps the invalid request from reaching the launch below, so
                    // exactly one reply is sent.
                    return
                }
                webView.viewScope.launch {
                    val value = LocalStorageManager.getValue(webView.context, scope, key)
                    // A null from getValue means nothing is stored under this scope and key, and
                    // it is reported as 404 rather than as a null value.
                    if (value == null) {
                        evaluateJavascript(WebViewResult(handlerCode,
                                Meta(404, "Storage Not found", model)))
                    } else {
                        // The stored entry is flattened into a plain map, so the script receives
                        // its value together with the created, updated and expired dates and the
                        // updateBy field. Any of these may be null.
                        val result = mapOf<String, Any?>(
                            "value" to value.value,
                            "createdDate" to value.createdDate,
                            "updatedDate" to value.updatedDate,
                            "expiredDate" to value.expiredDate,
                            "updateBy" to value.updateBy
                        )
                        evaluateJavascript(WebViewResult(handlerCode,
                            Meta(params = model),
                            result
                        ))
                    }
                }
            }
        })
        // True is returned before the coroutine finishes, so the script's answer always arrives
        // asynchronously.
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    /**
     * @property scope String
     * @property key String
     */
    class RequestParams : UnProguard {

        @SerializedName("key")
        var key: String? = null

        @SerializedName("scope")
        var scope: String? = null
    }
}
