/*
 * Reports the web view's history position and navigation-proxy flags to the page in one
 * synchronous reply. It reads the current back/forward list and adds the
 * `isNavigatorBack`/`isNavigatorClose` flags that `NavigatorProxyProtocol` sets.
 */
package com.renvozo.webview.protocol.navigation

import android.app.Activity
import android.net.Uri
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult

class GetNavigationConfigProtocol(activity: Activity, private val commonWebView: CommonWebView, protocol: Uri)
    : MTScript(activity, commonWebView, protocol) {

    companion object {}

    override fun execute(): Boolean {
        // The current index equals the number of entries behind it.
        val historyIndex = commonWebView.copyBackForwardList().currentIndex
        val historySize = commonWebView.copyBackForwardList().size
        evaluateJavascript(WebViewResult(
                handlerCode,
                Meta(),
                mapOf(
                        "backHistoryLength" to historyIndex,
                        "forwardHistoryLength" to historySize - historyIndex - 1,
                        "proxyBack" to commonWebView.isNavigatorBack,
                        "proxyClose" to commonWebView.isNavigatorClose)))
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
