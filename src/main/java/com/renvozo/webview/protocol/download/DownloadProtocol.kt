/*
 * Saves a resource requested by a web page to a local file and reports progress back to the page.
 * execute stores the parsed request in model, then either starts a network download or decodes a
 * data URL in place. The network download runs on the view scope's IO dispatcher, with this object
 * as the DownloadCallback. onProgress, onComplete and onError all answer under the same
 * handlerCode, and progress messages are spaced out by lastProgressTime and timeInterval. An
 * attach-state listener cancels the download if the WebView leaves its window; it is unregistered
 * on completion or error.
 */
package com.renvozo.webview.protocol.download

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.download.DownloadCallback
import com.renvozo.webview.download.MTWebViewDownloadManager
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.utils.Base64Util
import com.renvozo.webview.utils.FileNameGenerator
import com.renvozo.webview.utils.UnProguard
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 下载指定链接的资源文件
 */
class DownloadProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : MTScript(activity, commonWebView, protocolUri), DownloadCallback {

    class RequestParams : UnProguard {

        @SerializedName("src")
        var src: String = ""

        @SerializedName("contentType")
        var contentType: String? = null

        /**
         * Passed both to the download manager and to FileCacheManager.getFilePath, so it affects
         * where the file is stored.
         */
        @SerializedName("persisted")
        var persisted: Boolean = false

        /**
         * Default is 60000 ms; it is passed unchanged to the download manager.
         */
        @SerializedName("timeout")
        var timeout: Long = 60 * 1000

        /**
         * Minimum gap in milliseconds between two progress messages, checked in onProgress.
         */
        @SerializedName("timeInterval")
        var timeInterval: Int = 1000

        @SerializedName("useCached")
        var useCached: Boolean = true

    }

    /**
     * Set inside execute's callback before any download starts; the callbacks and saveFromBase64
     * all read it.
     */
    private lateinit var model: RequestParams
    /**
     * Starts at 0, so the first eligible progress event is always sent.
     */
    private var lastProgressTime = 0L
    /**
     * Kept so onComplete and onError can unregister the listener.
     */
    private var attachListener: View.OnAttachStateChangeListener? = null

    /**
     * Parses the request and starts it: a network URL is downloaded, anything else is read as a data URL.
     */
    override fun execute(): Boolean {
        requestParams(object : MTScriptParamsCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                this@DownloadProtocol.model = model
                // Only http and https URLs are downloaded; any other string goes to the data URL
                // path.
                if (URLUtil.isNetworkUrl(model.src)) {
                    downloadFile()
                } else {
                    saveFromBase64()
                }
            }
        })
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    private fun downloadFile() {
        // If webView is null, nothing starts and the page gets no reply.
        webView?.let { web ->
            web.viewScope.launch(Dispatchers.IO) {
                MTWebViewDownloadManager.downloadFile(model.src, model.contentType, model.persisted, model.timeout, model.useCached, this@DownloadProtocol)
            }

            attachListener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {

                }

                // WebView 离开窗口时取消下载
                override fun onViewDetachedFromWindow(v: View) {
                    MTWebViewDownloadManager.cancelDownload(model.src)
                    // The listener removes itself, so a later detach cannot cancel again.
                    v.removeOnAttachStateChangeListener(this)
                }
            }.also { web.addOnAttachStateChangeListener(it) }
        }

    }

    override fun onProgress(statusCode: Int, bytesReceived: Long, totalBytes: Long) {
        val now = System.currentTimeMillis()
        // With timeInterval 1000, events arriving within 1000 ms of the last message are dropped.
        // Events are also skipped when the total is unknown (0 or less) or already reached, since
        // onComplete reports the end.
        if (now - lastProgressTime > model.timeInterval && bytesReceived != totalBytes && totalBytes > 0) {
            val map = HashMap<String, Any>()
            // This uses Long integer division, so 5000 of 20000 bytes gives 25, and fractions are
            // truncated.
            map["progress"] = 100 * bytesReceived / totalBytes
            map["totalBytesReceived"] = bytesReceived
            map["totalBytesExpectedToReceive"] = totalBytes
            map["statusCode"] = statusCode
            evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), map))
            lastProgressTime = System.currentTimeMillis()
        }
    }

    override fun onComplete(statusCode: Int, bytesReceived: Long, totalBytes: Long, path: String) {
        val map = HashMap<String, Any>()
        // coerceAtLeast(1) keeps the division from failing when totalBytes is 0.
        map["progress"] = 100 * bytesReceived / totalBytes.coerceAtLeast(1)
        map["totalBytesReceived"] = bytesReceived
        map["totalBytesExpectedToReceive"] = totalBytes
        map["statusCode"] = statusCode
        map["tempFilePath"] = path
        // Unregistering here stops a later detach from calling cancelDownload for a finished task.
        attachListener?.let { webView?.removeOnAttachStateChangeListener(it) }
        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), map))
    }

    override fun onError(code: Int, statusCode: Int, bytesReceived: Long, totalBytes: Long, message: String) {
        val map = HashMap<String, Any>()
        map["progress"] = 100 * bytesReceived / totalBytes.coerceAtLeast(1)
        map["totalBytesReceived"] = bytesReceived
        map["totalBytesExpectedToReceive"] = totalBytes
        map["statusCode"] = statusCode
        attachListener?.let { webView?.removeOnAttachStateChangeListener(it) }
        // Unlike the other replies, this one carries the download manager's error code and message
        // in Meta.
        evaluateJavascript(WebViewResult(handlerCode, Meta(code, message, model), map))
    }

    /**
     * 保存前端传入的 base64 格式的文件
     */
    private fun saveFromBase64() {
        webView?.let { web ->
            val data = model.src
            // Expects the form "data:<mime>;base64,<payload>", with the MIME type starting at
            // index 5. For "data:image/png;base64,AAAA", split is 14 and the MIME type is
            // "image/png". A missing ';' (-1) or one before index 5 is rejected.
            val split = data.indexOf(";")
            if (split < 5) {
                evaluateJavascript(WebViewResult(handlerCode, Meta(500, "invalid parameter", model)))
                return
            }

            val mimeType = data.substring(5, split)
            // In the same example the comma is at 21, so the payload starts at 22.
            val dataStart = data.indexOf(",")
            if (dataStart == -1) {
                evaluateJavascript(WebViewResult(handlerCode, Meta(500, "invalid parameter", model)))
                return
            }

            web.viewScope.launch(Dispatchers.IO) {
                try {
                    // The file name is generated from the whole src string, and persisted chooses
                    // the directory.
                    var dist = FileCacheManager.getFilePath(model.persisted,
                        FileNameGenerator.generate(model.src))
                    // "image/png" yields "png" here; an unknown type leaves the path without an
                    // extension.
                    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                    if (extension != null && extension.isNotEmpty()) {
                        dist = "$dist.$extension"
                    }
                    val base64Str = data.substring(dataStart + 1)
                    val bytes = Base64Util.decode(base64Str)
                    FileOutputStream(dist).use { fops ->
                        fops.write(bytes)
                    }
                    // This map has the same keys as onComplete's, so the page handles both sources
                    // alike.
                    val map = HashMap<String, Any>()
                    map["progress"] = 100
                    map["totalBytesReceived"] = bytes.size
                    map["totalBytesExpectedToReceive"] = bytes.size
                    map["statusCode"] = 200
                    map["tempFilePath"] = dist
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), map))
                } catch (e: Exception) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.toString(), model)))
                }
            }
        }
    }

    companion object
}
