/*
 * Answers a page request by calling the account listener's login and sending its result back to
 * the page. Basic mode replies 401001, and a missing listener replies 403; in both cases the
 * listener is never called. The request opts out of the processing interval.
 */
package com.renvozo.webview.protocol.account

import android.app.Activity
import android.net.Uri
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.login.MTAccountLoginManager
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult

/**
 * 获取账号资料
 */
class MTAccountProfileProtocol (
    activity: Activity, commonWebView: CommonWebView, protocol: Uri
) : MTScript(activity, commonWebView, protocol) {

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    override fun execute(): Boolean {
        // Checked first, so basic mode never reaches the account listener.
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }
        val listener: MTAccountLoginManager.MTAccountLoginListener? =
            MTAccountLoginManager.listener
        if (listener == null) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(403, "Scheme Not Support")))
        } else {
            // Forwards to the listener's login (the signed-in session) and relays its code, message
            // and data; null data becomes an empty map.
            listener.login(object : MTAccountLoginManager.MTAccountCallback {
                override fun onResult(code: Int, message: String, data: Any?) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(code, message), data?: emptyMap<Any,Any>()))
                }
            })
        }
        // Returns true on every path, whether it replied directly or handed off to the listener.
        return true
    }

    companion object
}
