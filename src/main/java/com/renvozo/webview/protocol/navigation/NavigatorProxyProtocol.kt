/*
 * Lets the page claim back and close navigation for itself. The received flags are stored on the
 * web view and echoed back. `GetNavigationConfigProtocol` later reports the same flags as
 * `proxyBack`/`proxyClose`.
 */
package com.renvozo.webview.protocol.navigation

import android.app.Activity
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.utils.UnProguard

class NavigatorProxyProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : MTScript(activity, commonWebView, protocol) {

    companion object {}

    override fun execute(): Boolean {
        requestParams(object : MTScriptParamsCallback<Navigation>(Navigation::class.java) {
            override fun onReceiveValue(navigation: Navigation) {
                val webView = webView ?: return
                // Both flags are overwritten on each call, so omitting one resets it to false.
                webView.isNavigatorBack = navigation.navigatorBack
                webView.isNavigatorClose = navigation.navigatorClose
                evaluateJavascript(WebViewResult(handlerCode, Meta(params = navigation)))
            }
        })
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    /**
     * The JSON names `proxyBack` and `proxyClose` map onto these fields. Missing values stay
     * false.
     */
    class Navigation : UnProguard {
        @SerializedName("proxyBack")
        var navigatorBack = false

        @SerializedName("proxyClose")
        var navigatorClose = false
    }
}
