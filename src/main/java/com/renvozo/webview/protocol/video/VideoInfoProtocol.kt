/*
 * Returns metadata for a local video file. In basic mode it answers 401001 at once and does not
 * read any parameters. Otherwise the callback runs on the web view's viewScope with Dispatchers.IO
 * and answers 404 when the file does not exist. It then asks videoScriptListener.getVideoInfo and
 * sends the item as the result data. A null item gives 500 "failed", and an exception gives 500
 * with the exception's text. Every path replies through evaluateJavascript, and execute returns
 * true before any of these replies arrive.
 */
package com.renvozo.webview.protocol.video

import android.app.Activity
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.utils.UnProguard
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoInfoProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : MTScript(activity, commonWebView, protocol) {
    companion object {}

    override fun isNeedProcessInterval(): Boolean = false

    override fun execute(): Boolean {
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }
        requestParams(object : MTScriptParamsCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                // With no web view there is no scope to run in, so the call ends with no reply.
                val webView = this@VideoInfoProtocol.webView ?: return
                // The existence check and the metadata read touch the file system, so they run off
                // the main thread.
                webView.viewScope.launch(Dispatchers.IO) {
                    if (!File(model.src).exists()) {
                        evaluateJavascript(WebViewResult(handlerCode, Meta(404, "not found", model)))
                        return@launch
                    }
                    try {
                        val videoItem = videoScriptListener.getVideoInfo(webView, model.src)
                        if (videoItem != null) {
                            // Meta's own defaults supply the code and message, and only the
                            // request model is set.
                            evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), videoItem))
                        } else {
                            evaluateJavascript(WebViewResult(handlerCode, Meta(500, "failed", model)))
                        }
                    } catch (e: Exception) {
                        evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.toString(), model)))
                    }
                }
            }
        })
        return true
    }

    class RequestParams : UnProguard {
        @SerializedName("src")
        var src: String = ""
    }

}
