/*
 * Registers a listener on the web view that forwards back and close events to the page. Each event
 * is sent with this call's `handlerCode`, so one page callback receives every later event, tagged
 * by `type`.
 */
package com.renvozo.webview.protocol.navigation

import android.app.Activity
import android.net.Uri
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult

class SetNavigationListenerProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri)
    : MTScript(activity, commonWebView, protocol) {

    companion object {}

    override fun execute(): Boolean {
        // Assigning replaces any earlier listener. With no web view, nothing is registered, yet
        // `execute` still returns true.
        webView?.navigationListener = object : CommonWebView.NavigationListener {
            override fun onBack() {
                evaluateJavascript(WebViewResult(handlerCode,
                        Meta(),
                        mapOf("type" to "back")))
            }

            override fun onClose() {
                evaluateJavascript(WebViewResult(handlerCode,
                        Meta(),
                        mapOf("type" to "close")))
            }
        }
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
