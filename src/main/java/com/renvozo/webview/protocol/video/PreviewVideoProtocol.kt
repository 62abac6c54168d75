/*
 * Answers a page's request for a preview address of a local video. The page's parameters are read
 * by requestParams, and the callback builds a URL that reuses the scheme and authority of the page
 * now loaded, with path local_media and the src as the "video" query parameter. The URL is sent
 * back under "path" through evaluateJavascript, and execute returns true before that reply
 * arrives.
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

class PreviewVideoProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : MTScript(activity, commonWebView, protocol) {
    companion object {}

    override fun isNeedProcessInterval(): Boolean = false

    override fun execute(): Boolean {
        requestParams(object : MTScriptParamsCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                val currentUrl = Uri.parse(this@PreviewVideoProtocol.webView.url)
                var scheme = currentUrl.scheme
                var authority = currentUrl.authority
                if (scheme == "file") {
                    scheme = "https"
                    authority = "preview.video.example" //1. 把 file 转成 https
                }
                val uriBuilder = Uri.Builder()
                        .scheme(scheme)
                        .encodedAuthority(authority)
                        .path("local_media")
                        .appendQueryParameter("video", model.src)

                val previewUrl = uriBuilder.build().toString()

                // Code 0 with an empty message, and the request model is echoed back to the page.
                val result = WebViewResult(handlerCode, Meta(0, "", model),
                        mapOf("path" to previewUrl))
                evaluateJavascript(result)
            }
        })
        return true
    }

    class RequestParams : UnProguard {
        @SerializedName("src")
        var src: String = ""
    }

}
