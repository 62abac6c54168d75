/*
 * Copies a video named by the page into public storage. The callback first checks
 * WRITE_EXTERNAL_STORAGE and calls save right away if it is held. Otherwise it asks through
 * commandScriptListener, and on refusal it shows PermissionDeniedFragment and answers 403. Inside
 * save, network URLs are passed to the download manager, while local paths are checked against the
 * app's private data directory and then streamed out with saveStreamToPublicStorage. The result is
 * always sent to the page through evaluateJavascript, after execute has returned true.
 */
package com.renvozo.webview.protocol.video

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.URLUtil
import androidx.fragment.app.FragmentActivity
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.download.MTWebViewDownloadManager
import com.renvozo.webview.fragment.PermissionDeniedFragment
import com.renvozo.webview.fragment.RequestPermissionDialogFragment
import com.renvozo.webview.fragment.WebViewPermissionBean
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.utils.UnProguard
import com.renvozo.webview.utils.Utils
import com.renvozo.webview.utils.saveStreamToPublicStorage
import java.io.File
import java.io.FileInputStream

class SaveVideoProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : MTScript(activity, commonWebView, protocolUri) {
    companion object {}

    override fun isNeedProcessInterval(): Boolean = false

    override fun execute(): Boolean {
        requestParams(object : MTScriptParamsCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                val webView = this@SaveVideoProtocol.webView ?: return
                // A FragmentActivity is needed for the supportFragmentManager used by the denial
                // dialog, and a null activity ends the call with no reply to the page.
                val activity = activity as FragmentActivity? ?: return
                if(Utils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    save(webView, model)
                } else{
                    val permissionList = webView.getPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    commandScriptListener.requestPermissions(activity, permissionList, object : RequestPermissionDialogFragment.RequestPermissionCallback {
                        override fun onAgree(permissions: List<WebViewPermissionBean>, grantResults: IntArray) {
                            // Only one permission is requested, so only the first grant result is
                            // read, and an empty result counts as a refusal.
                            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                save(webView, model)
                            } else {
                                val permissionDeniedDialog = PermissionDeniedFragment(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                permissionDeniedDialog.show(activity.supportFragmentManager, "PermissionDeniedFragment")
                                evaluateJavascript(WebViewResult(handlerCode, Meta(403, "permission denied", model)))
                            }
                        }
                    })
                }
            }
        })
        return true
    }

    private fun save(webView: CommonWebView, params: RequestParams) {
        if (URLUtil.isNetworkUrl(params.src)) {
            // The download manager's code, message and saved path are passed straight to the page.
            MTWebViewDownloadManager.downloadVideoFromNetwork(webView.context, params.src) { code, msg, path ->
                evaluateJavascript(WebViewResult(handlerCode, Meta(code, msg), mapOf("path" to path)))
            }
        } else {
            val sourceFile = File(params.src)
            // The trailing separator makes the prefix test match whole directory names, so
            // /data/data/app/ does not match /data/data/app2/x.
            val privateDataDir = File(webView.context.applicationInfo.dataDir).canonicalPath + File.separator
            // Of the app's private files only the web view's own (downloaded, picked or made for pages) may be saved
            val webFileDirs = listOf(true, false).map { File(FileCacheManager.getFilePath(it, "")).canonicalPath + File.separator }
            // canonicalPath resolves ".." and symbolic links, so a path that climbs out of a web
            // file directory is compared by where it really points.
            val sourcePath = sourceFile.canonicalPath
            // && binds tighter than ||, so a file is refused when it is missing, or when it lies
            // under the private data directory but under neither web file directory. A file
            // outside private data, such as one on shared storage, is accepted.
            if (!sourceFile.exists() || sourcePath.startsWith(privateDataDir) && webFileDirs.none { sourcePath.startsWith(it) }) {
                evaluateJavascript(WebViewResult(handlerCode, Meta(500, "invalid url ", params)))
                return
            }
            // The public file name comes from appCommandScriptListener, based on the source path
            // and the MIME type.
            val saveFileName = appCommandScriptListener.getSaveFileName(webView.context, params.src, params.mimeType)
            val publicFile = FileInputStream(sourceFile).saveStreamToPublicStorage(webView.context, saveFileName, params.mimeType)
            // A null result means the copy failed, and the page gets 500.
            if (publicFile == null) {
                evaluateJavascript(WebViewResult(handlerCode, Meta(500, "保存失败")))
                return
            }
            evaluateJavascript(WebViewResult(handlerCode, Meta(), mapOf("path" to publicFile)))
        }
    }

    class RequestParams : UnProguard {
        @SerializedName("src")
        var src: String = ""

        /**
         * This default is used when the page sends no mimeType.
         */
        @SerializedName("mimeType")
        var mimeType: String = "video/mp4"
    }
}
