/*
 * Forwards a page request to the registered account listener through loginFromActivity and returns
 * the callback's code, message and data as a WebViewResult. In basic mode it replies 401001
 * without touching the listener, and with no listener registered it replies 403. This request opts
 * into the processing interval.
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
 * 绑定手机
 */
class BindPhoneProtocol(
    activity: Activity, commonWebView: CommonWebView, protocol: Uri
) : MTScript(activity, commonWebView, protocol) {

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    override fun execute(): Boolean {
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }
        // With no activity, execute returns true and the page gets no reply at all.
        val activity = activity ?: return true
        val listener: MTAccountLoginManager.MTAccountLoginListener? =
            MTAccountLoginManager.listener
        if (listener == null) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(403, "Scheme Not Support")))
        } else {
            listener.loginFromActivity(activity, object : MTAccountLoginManager.MTAccountCallback {
                override fun onResult(
                    code: Int, message: String,
                    data: Any?
                ) {
                    // Null data is replaced by an empty map, so the response field is still an
                    // object.
                    evaluateJavascript(WebViewResult(handlerCode, Meta(code, message), data ?: emptyMap<Any,Any>()))
                }
            })
        }
        // Returns false after the 403 reply or the listener call, unlike the basic-mode and
        // no-activity exits, which return true.
        return false
    }

    companion object
}
