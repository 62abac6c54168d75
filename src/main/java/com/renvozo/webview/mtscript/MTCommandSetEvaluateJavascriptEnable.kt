/*
 * Handles a page command that reads a boolean from the request parameters and sets the web view's
 * evaluateJavascript switch, then posts the default reply back to the page.
 */
package com.renvozo.webview.mtscript

import android.app.Activity
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

/**
 * 是否可禁用WebView evaluateJavascript 功能
 */
class MTCommandSetEvaluateJavascriptEnable(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : MTScript(activity, commonWebView, protocol) {

    companion object {}

    override fun execute(): Boolean {
        requestParams(object : MTScriptParamsCallback<Data>(Data::class.java) {
            override fun onReceiveValue(model: Data) {
                // If the view is already gone, nothing is applied and no reply is sent.
                val webView = webView ?: return
                webView.setEvaluateJavascriptEnable(model.evaluateJavascriptEnable)
                evaluateJavascript(defaultCmdJsPost)
            }
        })
        return true
    }

    /**
     * Opts this command out of interval processing.
     */
    override fun isNeedProcessInterval(): Boolean = false

    /**
     * When the JSON has no "value" field, the flag stays false.
     */
    data class Data(
            /**
             * 是否可禁用WebView evaluateJavascript 功能
             */
            @SerializedName("value")
            val evaluateJavascriptEnable: Boolean = false
    ) : UnProguard
}
