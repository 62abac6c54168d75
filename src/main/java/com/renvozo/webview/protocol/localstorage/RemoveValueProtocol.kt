/*
 * Deletes one stored entry, named by scope and key, at a script's request. Parameters arrive
 * through the callback passed to requestParams. Both fields are checked, and the removal is then
 * launched in viewScope. The script gets a single reply through evaluateJavascript, under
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
 * 删除指定key的值
 *
 */
class RemoveValueProtocol(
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
                // A null or empty scope or key is answered with 422, and nothing is removed.
                if (scope.isNullOrEmpty() || key.isNullOrEmpty()) {
                    evaluateJavascript(
                        WebViewResult(handlerCode, Meta(422, "Invalid Parameter Value", model))
                    )
                    return
                }
                webView.viewScope.launch {
                    // The reply is sent only after removeValue returns. Its outcome is not
                    // checked, so removing a key that is absent still reports code 0 with an empty
                    // message.
                    LocalStorageManager.removeValue(webView.context, scope, key)
                    evaluateJavascript(WebViewResult(handlerCode, Meta(0, "", model)))
                }
            }
        })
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
