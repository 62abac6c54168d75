/*
 * Moves the web view back through its history by the requested `delta`. If that many steps are not
 * available, it falls back to the first entry. It always replies to the page afterwards, whether
 * or not it moved.
 */
package com.renvozo.webview.protocol.navigation

import android.app.Activity
import android.net.Uri
import android.webkit.WebBackForwardList
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.utils.UnProguard

class NavigateToBackProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri)
    : MTScript(activity, commonWebView, protocol) {

    companion object

    class RequestParams : UnProguard {
        /**
         * If the JSON has no `delta`, the initializer keeps it at 1, giving a single step back.
         */
        @SerializedName("delta")
        var delta = 1
    }

    override fun execute(): Boolean {
        requestParams(object :
                MTScript.MTScriptParamsCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                val webView = webView ?: return
                // `delta` is negated, so a positive value goes back, e.g. 3 becomes −3. A negative
                // `delta` would go forward.
                if (webView.canGoBackOrForward(-model.delta)) {
                    webView.goBackOrForward(-model.delta)
                } else {
                    // Fallback: jump to the oldest entry. With index 2 and delta 5, −5 is refused,
                    // so this goes −2 to index 0.
                    val backForwardList: WebBackForwardList = webView.copyBackForwardList()
                    val currentIndex = backForwardList.currentIndex
                    // At index 0 there is nowhere to go back to, so nothing moves.
                    if (currentIndex > 0) {
                        webView.goBackOrForward(-currentIndex)
                    }
                }
                evaluateJavascript(WebViewResult(handlerCode, Meta(params = model)))
            }
        })
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
