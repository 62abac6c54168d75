/*
 * Starts an authorization flow for a login type supplied by the page. After the basic-mode check,
 * execute reads the request parameters only as a raw string and hands it to startLogin. startLogin
 * calls the account listener's authorize with that type and puts the type in the Meta of each
 * reply it sends. In basic mode it replies 401001 before any parameters are read.
 */
package com.renvozo.webview.protocol.account

import android.app.Activity
import android.net.Uri
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.login.MTAccountLoginManager
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.utils.UnProguard

/**
 * 登录
 */
class MTAccountLoginProtocol(
    activity: Activity, commonWebView: CommonWebView, protocol: Uri
) : MTScript(activity, commonWebView, protocol) {

    /**
     * Empty marker type: the typed callback does nothing, and only the raw parameter string is
     * used.
     */
    class Data : UnProguard

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    override fun execute(): Boolean {
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }
        requestParams(object : MTScriptParamsCallback<Data>(Data::class.java) {
            // The whole raw parameter string, unparsed, becomes the login type passed to
            // authorize.
            override fun onReceiveRawValue(value: String) {
                startLogin(value)
            }

            override fun onReceiveValue(data: Data?) {
            }
        })
        return true
    }

    private fun startLogin(type: String) {
        // With no activity, startLogin returns quietly and the page gets no reply.
        val activity = activity ?: return
        val listener: MTAccountLoginManager.MTAccountLoginListener? =
            MTAccountLoginManager.listener
        if (listener == null) {
            // The 403 reply carries the requested type in Meta, just as the listener's reply does.
            val result =
                WebViewResult(
                    handlerCode, Meta(
                        403, "Scheme Not Support", type
                    )
                )

            evaluateJavascript(result)
        } else {
            listener.authorize(
                activity, type,
                object : MTAccountLoginManager.MTAccountCallback {
                    override fun onResult(code: Int, message: String, data: Any?) {
                        // Null data becomes an empty map, and the requested type is repeated in
                        // Meta next to the callback's code and message.
                        val result = WebViewResult(
                            handlerCode, Meta(code, message, type),
                            data ?: emptyMap<Any,Any>()
                        )
                        evaluateJavascript(result)
                    }
                })
        }
    }

    companion object
}
