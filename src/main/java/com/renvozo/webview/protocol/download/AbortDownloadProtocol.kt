/*
 * Cancels a running download when a web page asks for it. execute parses the request into
 * RequestParams and passes its id to MTWebViewDownloadManager.cancelDownload. It then answers the
 * page through evaluateJavascript under the same handlerCode, with code 0 if a task was cancelled
 * and 404 if none matched.
 */
package com.renvozo.webview.protocol.download

import android.app.Activity
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.download.MTWebViewDownloadManager
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.utils.UnProguard

/**
 * 中止当前链接的下载任务
 */
class AbortDownloadProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : MTScript(activity, commonWebView, protocolUri) {

    class RequestParams : UnProguard {

        /**
         * The JSON key "id" fills src, which is the key handed to cancelDownload.
         */
        @SerializedName("id")
        var src: String = ""
    }

    override fun execute(): Boolean {
        requestParams(object : MTScriptParamsCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                // A false result means no task matched this id, so the 404 branch runs.
                if (MTWebViewDownloadManager.cancelDownload(model.src)) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(0, "success", params = model)))
                } else {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(404, "未找到下载任务", params = model)))
                }
            }
        })
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    companion object
}
